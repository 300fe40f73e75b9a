/*
 * Defines a pluggable contract for starting a browser tied to a debug session, with
 * implementations registered under one extension point name and each launch yielding a CDP
 * transport.
 */
package com.intellij.javascript.debugger.common.browser

import com.intellij.ide.browsers.WebBrowser
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.impl.rpc.XDebugSessionId
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

/**
 * Launches a browser for a debug session and returns a [CdpTransport] connected to it.
 */
@ApiStatus.Internal
interface BrowserLauncher {
  fun isSupported(browser: WebBrowser): Boolean

  /**
   * Returns a Result, so a launch failure can come back as a value rather than a thrown exception;
   * url may be null.
   */
  suspend fun launchBrowserSession(
    sessionScope: CoroutineScope,
    project: Project,
    runConfigurationId: String,
    sessionId: XDebugSessionId,
    browser: WebBrowser,
    url: String?,
    useTemporaryUserDataDir: Boolean,
  ): Result<CdpTransport>

  companion object {
    // Implementations are registered and looked up under this extension point name.
    val EP: ExtensionPointName<BrowserLauncher> = ExtensionPointName.create("com.intellij.javascript.debugger.browserLauncher")
  }
}
