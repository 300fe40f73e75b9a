/*
 * Runs a JavaScript Debug configuration as a debug session over a Chrome DevTools protocol
 * connection. execute validates the configuration, then resolves a host and port: a remote
 * configuration supplies them directly, while a local one first launches a browser through the
 * first BrowserLauncher that supports it. It then opens a WipConnection and starts an XDebugger
 * session whose process resolves files through the configuration's URL mappings. One coroutine
 * scope, handed to the launcher, is cancelled when a launch or connect step fails or when the
 * session stops.
 */
package com.intellij.javascript.debugger.execution

import com.google.common.collect.HashBiMap
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import com.intellij.javascript.debugger.common.browser.BrowserLauncher
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.rpc.XDebugSessionId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.jetbrains.debugger.Vm
import org.jetbrains.wip.BrowserWipVm
import org.jetbrains.wip.NodeWipVm
import org.jetbrains.wip.WipConnection

/** A JavaScript debug process over a Chrome DevTools protocol connection (a browser page or Node.js). */
class WipJavaScriptDebugProcess(session: XDebugSession, finder: RemoteDebuggingFileFinder, connection: WipConnection, executionResult: ExecutionResult?)
  : JavaScriptDebugProcess<WipConnection>(session, finder, connection, executionResult) {
  /**
   * Parses the page's location.href. The result is null for a Node.js VM, and also when evaluation
   * throws or returns nothing within 10000 ms.
   */
  override fun getCurrentLocationUrl(): Url? = locationHref(mainVm)?.let(Urls::parseEncoded)
}

/** A page's URL (its location in the browser); null for Node.js. */
private fun locationHref(vm: Vm?): String? = (vm as? BrowserWipVm)?.evaluateContext?.evaluate("location.href", null, false)
  ?.blockingGet(10000)?.takeUnless { it.wasThrown }?.value?.valueString

/**
 * Runs a JavaScript Debug configuration: the remote variant connects to the given host and port, the local variant
 * launches the browser through a BrowserLauncher first; then a debug session is started over the connection.
 */
class JavaScriptDebugRunner : ProgramRunner<Any> {
  override fun getRunnerId(): String = "JavaScriptDebugRunner"

  /**
   * Only the configuration's class is checked; the executor id plays no part.
   */
  override fun canRun(executorId: String, profile: com.intellij.execution.configurations.RunProfile): Boolean =
    profile is JavaScriptDebugConfiguration

  @Throws(ExecutionException::class)
  override fun execute(environment: ExecutionEnvironment) {
    val configuration = environment.runProfile as JavaScriptDebugConfiguration
    // Validation runs before anything else, so a missing port or URL fails before a browser
    // launches or a connection opens.
    configuration.checkConfiguration()
    // A null executor falls back to the default Run executor.
    val state = configuration.getState(environment.executor ?: DefaultRunExecutor.getRunExecutorInstance(), environment) as JavaScriptDebugRunState
    // The result carries no process and no console; it is only passed through to the debug
    // process.
    val executionResult = state.execute(environment.executor, this)
    // With SupervisorJob, one failing child does not cancel its siblings. The scope lives until a
    // failure below or the session's stop.
    val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var launchedBrowser: com.intellij.ide.browsers.WebBrowser? = null
    val (host, port) = if (configuration.isRemote) {
      configuration.remoteHost to configuration.remotePort
    }
    else {
      // When no browser matches the configuration's engine id, or the id is null, the first
      // Chrome-family browser is used. If there is none, the run fails.
      val browser = WebBrowserManager.getInstance().findBrowserById(configuration.engineId ?: "")
                    ?: WebBrowserManager.getInstance().getFirstBrowser(BrowserFamily.CHROME)
                    ?: throw ExecutionException("No Chromium-family browser is configured")
      // The first registered launcher whose isSupported accepts the browser is used.
      val launcher = BrowserLauncher.EP.extensionList.firstOrNull { it.isSupported(browser) }
                     ?: throw ExecutionException("No browser launcher supports ${browser.name}")
      // runBlocking holds the calling thread until the launch finishes. A failed Result cancels
      // the scope and is rethrown with its cause.
      val transport = runBlocking {
        launcher.launchBrowserSession(sessionScope, environment.project, configuration.name, XDebugSessionId(System.identityHashCode(configuration)),
                                      browser, configuration.uri, true)
      }.getOrElse {
        sessionScope.cancel()
        throw ExecutionException("Cannot launch ${browser.name}: ${it.message}", it)
      }
      // Set only after a successful launch, so it stays null for the remote variant.
      launchedBrowser = browser
      transport.host to transport.port
    }

    val connection = WipConnection()
    connection.browser = launchedBrowser
    try {
      // Waits up to 30000 ms for the connection. A null result becomes an ExecutionException
      // naming host and port.
      connection.open(host, port).blockingGet(30000) ?: throw ExecutionException("Cannot connect to $host:$port")
    }
    catch (e: ExecutionException) {
      // The scope is cancelled before every rethrow, ending whatever the launcher started in it.
      sessionScope.cancel()
      throw e
    }
    catch (e: Exception) {
      sessionScope.cancel()
      // Any other exception is wrapped in an ExecutionException, keeping the original as its
      // cause.
      throw ExecutionException("Cannot connect to $host:$port: ${e.message}", e)
    }

    val session = XDebuggerManager.getInstance(environment.project).startSession(environment, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess {
        // Only a VM that loads local paths (Node.js, a page opened from a file: by the configuration's URL, else the page's own) knows the
        // project's files by their file URLs.
        val pageUrl = configuration.uri.takeUnless { it.isNullOrEmpty() } ?: locationHref(connection.vm)
        val parent = if (connection.vm is NodeWipVm || pageUrl.orEmpty().startsWith("file:")) DebuggableFileFinderImpl() else null
        // The finder tries the configuration's mappings first and the chosen parent second.
        return WipJavaScriptDebugProcess(session, RemoteDebuggingFileFinder(createMappings(configuration), parent), connection, executionResult)
      }
    })
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionStopped() {
        // Stopping the session ends the launcher's work in the scope.
        sessionScope.cancel()
      }
    })
  }

  private fun createMappings(configuration: JavaScriptDebugConfiguration): HashBiMap<String, VirtualFile> {
    val mappings = HashBiMap.create<String, VirtualFile>()
    for (bean in configuration.mappings) {
      val file = LocalFileSystem.getInstance().findFileByPath(bean.localFilePath) ?: continue
      mappings.forcePut(bean.remoteUrl.trimEnd('/'), file)
    }
    return mappings
  }
}
