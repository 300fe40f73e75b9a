package com.intellij.javascript.debugger.common.browser

import kotlinx.serialization.Serializable

/**
 * Where a launched browser's Chrome DevTools Protocol endpoint listens; a description that can cross
 * the host RPC, not the live connection.
 */
@Serializable
data class CdpTransport(val host: String, val port: Int)
