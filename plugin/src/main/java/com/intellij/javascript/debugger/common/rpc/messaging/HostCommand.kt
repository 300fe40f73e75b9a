/*
 * Defines the serializable messages for starting and stopping browser debug sessions. Each Request
 * names the Response family it expects through its type parameter, so LaunchBrowserSession pairs
 * with LaunchBrowserSessionResponse and TerminateBrowserSession pairs with
 * TerminateBrowserSessionResponse. A launch answers with a CdpTransport on success, or with a
 * Failed or Cancelled error. A termination answers with the Success singleton or an Error. Because
 * the hierarchy is sealed, kotlinx.serialization can encode every subtype polymorphically.
 */
package com.intellij.javascript.debugger.common.rpc.messaging

import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.common.browser.CdpTransport
import com.intellij.javascript.debugger.common.rpc.WebBrowserSerializer
import com.intellij.openapi.util.NlsContexts
import com.intellij.xdebugger.impl.rpc.XDebugSessionId
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly
import kotlinx.serialization.Serializable

@Serializable
@ApiStatus.Internal
sealed interface HostCommand {
  @Serializable
  sealed interface Request<R : Response> : HostCommand

  @Serializable
  sealed interface Response : HostCommand

  @Serializable
  data class LaunchBrowserSession(
    val sessionId: XDebugSessionId,
    @Serializable(with = WebBrowserSerializer::class)
    val browser: WebBrowser,
    val url: String?,
  ) : Request<LaunchBrowserSession.LaunchBrowserSessionResponse> {
    @Serializable
    sealed interface LaunchBrowserSessionResponse : Response

    @Serializable
    class Success(
      val transport: CdpTransport,
    ) : LaunchBrowserSessionResponse

    /**
     * Failed and Cancelled share this parent, so a receiver can handle both as one error branch
     * when matching a launch response.
     */
    @Serializable
    sealed interface Error : LaunchBrowserSessionResponse {
      @Serializable
      data class Failed(
        @param:NlsContexts.DialogMessage
        val message: String?,
      ) : Error

      @Serializable
      data class Cancelled(
        val message: String?,
      ) : Error
    }
  }

  @Serializable
  data class TerminateBrowserSession(
    val sessionId: XDebugSessionId,
  ) : Request<TerminateBrowserSession.TerminateBrowserSessionResponse> {
    @Serializable
    sealed interface TerminateBrowserSessionResponse : Response

    @Serializable
    object Success : TerminateBrowserSessionResponse

    @Serializable
    data class Error(
      val message: String?,
    ) : TerminateBrowserSessionResponse
  }

  /**
   * This Error is a Response, but it belongs to neither request's response family, so it is
   * neither a launch nor a termination response.
   */
  @Serializable
  data class Error(
    @param:NlsContexts.DialogMessage
    val message: String?,
  ) : Response

  @Serializable
  @TestOnly
  data class TestRequest(val payload: String) : Request<TestResponse>

  @Serializable
  @TestOnly
  data class TestResponse(val payload: String) : Response
}
