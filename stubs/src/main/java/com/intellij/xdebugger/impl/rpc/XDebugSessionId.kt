// Stand-in for the IDE platform's serializable id of a debug session.
package com.intellij.xdebugger.impl.rpc

import kotlinx.serialization.Serializable

@Serializable
data class XDebugSessionId(val id: Int)
