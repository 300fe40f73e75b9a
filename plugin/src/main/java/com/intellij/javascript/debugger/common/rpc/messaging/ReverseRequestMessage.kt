/*
 * Carries a typed payload tagged with a request id, serializable for messaging.
 */
package com.intellij.javascript.debugger.common.rpc.messaging

import kotlinx.serialization.Serializable

/**
 * Encoding needs a kotlinx serializer for the concrete payload type T.
 */
@Serializable
data class ReverseRequestMessage<T>(val requestId: Long, val payload: T)
