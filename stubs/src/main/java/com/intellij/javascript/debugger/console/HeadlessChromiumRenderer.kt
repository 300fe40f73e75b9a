// Stand-in for the IDE's embedded browser (a host that is not rebuilt) behind the debug console's HTML panel: the provider
// that the console asks for one, and a headless Chromium (Debian's, or the path in the system property
// "web.browser.chromium") driven over its DevTools protocol. The page's calls of window.jsBridge reach the bridge through a
// DevTools binding.
package com.intellij.javascript.debugger.console

import com.github.kklisura.cdt.services.ChromeDevToolsService
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import org.jetbrains.wip.chromeService
import java.awt.Component
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** Makes the console's HTML panel renderers; a session's console is the web console while one is available. */
abstract class ConsoleHtmlPanelProvider {
  /** The embedded browser that runs the page's scripts and calls the bridge back. */
  interface Renderer : AutoCloseable {
    val component: Component
    fun load(url: String, onLoaded: () -> Unit)
    fun executeScript(script: String, callback: ((String) -> Unit)? = null)
    /** The page calls the bridge's methods by name as window.jsBridge.name(args). */
    fun setBridge(bridge: Any)
  }

  abstract fun isAvailable(): Boolean

  abstract fun createRenderer(project: Project): Renderer

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ConsoleHtmlPanelProvider> = ExtensionPointName.create("com.intellij.javascript.debugger.consoleHtmlPanelProvider")

    @JvmStatic
    fun hasAvailableProviders(project: Project): Boolean = EP_NAME.extensionList.any { it.isAvailable() }

    @JvmStatic
    fun createAvailableRenderer(project: Project): Renderer = EP_NAME.extensionList.first { it.isAvailable() }.createRenderer(project)
  }
}

/** The browser's component; the page runs in a headless Chromium of its own with a fresh profile, closed with the panel or the IDE. */
class HeadlessChromiumRenderer : JPanel(), ConsoleHtmlPanelProvider.Renderer {
  private val profile = Files.createTempDirectory("console-profile")
  private val chromium = ProcessBuilder(binary().toString(), "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                                        "--no-first-run", "--remote-debugging-address=127.0.0.1", "--remote-debugging-port=0",
                                        "--user-data-dir=$profile", "about:blank")
    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
  private val tools: ChromeDevToolsService
  private var bridge: Any? = null

  init {
    Runtime.getRuntime().addShutdownHook(Thread(::close))
    val portFile = profile.resolve("DevToolsActivePort")
    val deadline = System.currentTimeMillis() + 30_000
    while (!(Files.exists(portFile) && Files.readAllLines(portFile).isNotEmpty()) && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val service = chromeService("127.0.0.1", Files.readAllLines(portFile)[0].trim().toInt())
    tools = service.createDevToolsService(service.tabs.first { it.type == "page" })
    tools.page.enable()
    tools.runtime.enable()
    tools.runtime.addBinding("jsBridgeCall")
    // The call's arguments are converted to the parameter types of the bridge's method, which runs on the Swing thread.
    tools.runtime.onBindingCalled { event ->
      val (name, args) = JsonParser.parseString(event.payload).asJsonArray.let { it[0].asString to it[1].asJsonArray }
      val method = bridge!!.javaClass.methods.first { it.name == name && it.parameterCount == args.size() }
      val values = method.parameterTypes.mapIndexed { i, type -> Gson().fromJson(args[i], type) }
      SwingUtilities.invokeLater { method.invoke(bridge, *values.toTypedArray()) }
    }
  }

  override val component: Component
    get() = this

  /** Like a browser's, the page loads while the caller goes on. */
  override fun load(url: String, onLoaded: () -> Unit) {
    tools.page.navigate(url)
    Thread {
      do Thread.sleep(50) while (text("document.readyState === 'complete' && document.URL !== 'about:blank'") != "true")
      onLoaded()
    }.start()
  }

  override fun executeScript(script: String, callback: ((String) -> Unit)?) {
    val result = text(script)
    callback?.invoke(result)
  }

  override fun setBridge(bridge: Any) {
    this.bridge = bridge
    text("window.jsBridge = new Proxy({}, {get: (target, name) => (...args) => jsBridgeCall(JSON.stringify([name, args]))})")
  }

  /** The value of an expression in the page, as text. */
  fun text(expression: String): String = tools.runtime.evaluate(expression).result.value?.toString() ?: "undefined"

  override fun close() {
    tools.close()
    val all = chromium.descendants().toList() + chromium.toHandle()
    all.forEach { it.destroyForcibly() }
    all.forEach { it.onExit().get(10, TimeUnit.SECONDS) }
    profile.toFile().deleteRecursively()
  }

  /** Registered by the stand-in IDE's descriptor; available where the chromium binary is. */
  class Provider : ConsoleHtmlPanelProvider() {
    override fun isAvailable() = Files.isExecutable(binary())

    override fun createRenderer(project: Project) = HeadlessChromiumRenderer()
  }

  companion object {
    fun binary(): Path = Path.of(System.getProperty("web.browser.chromium", "/usr/bin/chromium"))
  }
}
