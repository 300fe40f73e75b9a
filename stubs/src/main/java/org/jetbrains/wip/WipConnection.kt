// Stand-in for the debugger library's WIP connection: connects to a Chrome DevTools protocol endpoint on a host and port.
package org.jetbrains.wip

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.github.kklisura.cdt.services.ChromeDevToolsService
import com.github.kklisura.cdt.services.impl.ChromeServiceImpl
import com.github.kklisura.cdt.services.impl.WebSocketServiceImpl
import com.github.kklisura.cdt.services.types.ChromeTab
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.connection.VmConnection
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import javax.websocket.ClientEndpointConfig
import javax.websocket.Endpoint
import javax.websocket.EndpointConfig
import javax.websocket.Session

/**
 * A DevTools client for host:port whose web-socket handshake carries no Origin header, as a debugger outside a browser
 * sends none: Chromium refuses a handshake with an Origin unless it was started with --remote-allow-origins.
 */
fun chromeService(host: String, port: Int): ChromeServiceImpl = ChromeServiceImpl(host, port) { url ->
  val config = ClientEndpointConfig.Builder.create().configurator(object : ClientEndpointConfig.Configurator() {
    override fun beforeRequest(headers: MutableMap<String, MutableList<String>>) {
      headers.remove("Origin")
    }
  }).build()
  val endpoint = object : Endpoint() {
    override fun onOpen(session: Session, config: EndpointConfig) {}
  }
  WebSocketServiceImpl(WebSocketServiceImpl.getWebSocketContainer().connectToServer(endpoint, config, URI(url)))
}

open class WipConnection : VmConnection<WipVm>() {
  @Volatile
  private var service: ChromeDevToolsService? = null
  @Volatile
  var isClosed = false
    private set

  /**
   * Connects to the first debuggable target listed at http://host:port/json/list (a page for a browser, the script for
   * Node.js), retrying until the endpoint answers or the timeout passes.
   */
  fun open(host: String, port: Int, timeoutMillis: Long = 15000): Promise<WipVm> {
    val result = AsyncPromise<WipVm>()
    val thread = Thread({
      try {
        result.setResult(doOpen(host, port, timeoutMillis))
      }
      catch (e: Throwable) {
        result.setError(e)
      }
    }, "WIP connection to $host:$port")
    thread.isDaemon = true
    thread.start()
    return result
  }

  private fun doOpen(host: String, port: Int, timeoutMillis: Long): WipVm {
    val deadline = System.currentTimeMillis() + timeoutMillis
    val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    var target: Map<*, *>? = null
    var lastError: Throwable? = null
    while (target == null) {
      try {
        val list = mapper.readValue(URI("http://$host:$port/json/list").toURL(), List::class.java)
        target = list.filterIsInstance<Map<*, *>>().firstOrNull { it["webSocketDebuggerUrl"] != null && it["type"] != "service_worker" && it["type"] != "browser" }
      }
      catch (e: Exception) {
        lastError = e
      }
      if (target == null) {
        if (System.currentTimeMillis() > deadline) throw IllegalStateException("Cannot connect to $host:$port", lastError)
        Thread.sleep(100)
      }
    }
    val tab = mapper.convertValue(target, ChromeTab::class.java)
    val chromeService = chromeService(host, port)
    val devTools = chromeService.createDevToolsService(tab)
    service = devTools
    val vm = if (target["type"] == "node") NodeWipVm(this, devTools, tab.title ?: "Node.js") else BrowserWipVm(this, devTools, tab.title ?: tab.url ?: "page")
    this.vm = vm
    val waiter = Thread({
      devTools.waitUntilClosed()
      closed()
    }, "WIP connection closed watcher")
    waiter.isDaemon = true
    waiter.start()
    return vm
  }

  /** Starts listening to the VM's events, sets the breakpoints, then lets a program waiting for the debugger run. */
  override fun ready(initBreakpoints: () -> Unit) {
    val vm = vm ?: return
    vm.initDomains()
    initBreakpoints()
    vm.ready()
  }

  private fun closed() {
    if (isClosed) return
    isClosed = true
    fireClosed()
  }

  override fun detachAndClose(): Promise<*> {
    val devTools = service
    if (devTools != null && !devTools.isClosed) {
      try {
        devTools.close()
      }
      catch (ignored: Exception) {
      }
    }
    closed()
    return Promises.resolvedPromise(null)
  }
}
