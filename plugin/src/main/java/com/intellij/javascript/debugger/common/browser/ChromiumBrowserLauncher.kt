/*
 * Starts a Chrome-family browser as a child process for a debug session and returns where its
 * DevTools endpoint listens. The launch runs on the IO dispatcher. Any failure, from creating the
 * temporary profile to a browser that exits or never reports a port, comes back as a failed Result
 * rather than a thrown exception. Cleanup is tied to the session scope: when its job completes,
 * the browser is stopped and its profile deleted.
 */
package com.intellij.javascript.debugger.common.browser

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.impl.rpc.XDebugSessionId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path

/**
 * Launches a Chromium-family browser headless, with its DevTools endpoint on 127.0.0.1 (a port the browser picks) and
 * a fresh profile; the browser is closed and the profile deleted when the session's scope ends.
 */
class ChromiumBrowserLauncher : BrowserLauncher {
  override fun isSupported(browser: WebBrowser): Boolean = browser.family == BrowserFamily.CHROME

  override suspend fun launchBrowserSession(sessionScope: CoroutineScope,
                                            project: Project,
                                            runConfigurationId: String,
                                            sessionId: XDebugSessionId,
                                            browser: WebBrowser,
                                            url: String?,
                                            useTemporaryUserDataDir: Boolean): Result<CdpTransport> = withContext(Dispatchers.IO) {
    runCatching {
      val userDataDir = Files.createTempDirectory("js-debug-profile")
      // Port 0 lets the browser choose a free port, which readPort then reads from the profile.
      // Without a URL the browser opens about:blank.
      val command = listOf(browser.path, "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                           "--disable-component-update", "--no-first-run", "--disable-sync", "--user-data-dir=$userDataDir",
                           "--remote-debugging-address=127.0.0.1", "--remote-debugging-port=0", url ?: "about:blank")
      // Output and errors are merged and discarded, so nothing has to read the process's streams.
      val process = ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
      // Registered before waiting for the port, so a browser that never reports one is still
      // stopped and its profile removed when the session ends.
      sessionScope.coroutineContext.job.invokeOnCompletion {
        process.destroy()
        // Gives the browser five seconds to exit after an ordinary termination request before
        // killing it, then deletes the profile.
        if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly()
        userDataDir.toFile().deleteRecursively()
      }
      CdpTransport("127.0.0.1", readPort(userDataDir, process))
    }
  }

  /** The browser writes the port it listens on into DevToolsActivePort in its profile once it is ready. */
  private suspend fun readPort(userDataDir: Path, process: Process): Int {
    val portFile = userDataDir.resolve("DevToolsActivePort")
    // Polls at most 300 times, 100 ms apart, which is about 30 seconds. A file whose first line is
    // not yet a number is tried again on the next poll.
    repeat(300) {
      if (Files.isRegularFile(portFile)) {
        Files.readAllLines(portFile).firstOrNull()?.trim()?.toIntOrNull()?.let { return it }
      }
      // A browser that has exited fails at once with its exit code instead of waiting out the
      // remaining polls.
      if (!process.isAlive) throw IllegalStateException("The browser exited with code ${process.exitValue()}")
      delay(100)
    }
    throw IllegalStateException("The browser did not open its DevTools port")
  }
}
