package com.intellij.javascript.debugger.console

import com.github.kklisura.cdt.services.ChromeDevToolsService
import com.github.kklisura.cdt.services.impl.ChromeServiceImpl
import com.intellij.ide.plugins.PluginRegistry
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Assumptions.assumeTrue
import java.awt.Component
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.swing.JPanel

/** The console's HTML panel renderer in tests: the page runs in a headless Chromium driven over its DevTools protocol. */
class HeadlessChromiumRenderer(profile: Path) : ConsoleHtmlPanel.Renderer, AutoCloseable {
  private val chromium: Process
  private val tools: ChromeDevToolsService

  init {
    val binary = Path.of(System.getProperty("web.browser.chromium", "/usr/bin/chromium"))
    assumeTrue(Files.isExecutable(binary), "chromium is installed by .ci/run")
    chromium = ProcessBuilder(binary.toString(), "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--no-first-run",
                              "--remote-debugging-address=127.0.0.1", "--remote-debugging-port=0", "--user-data-dir=$profile", "about:blank")
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    val portFile = profile.resolve("DevToolsActivePort")
    val deadline = System.currentTimeMillis() + 30_000
    while (!(Files.exists(portFile) && Files.readAllLines(portFile).isNotEmpty()) && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val service = ChromeServiceImpl("127.0.0.1", Files.readAllLines(portFile)[0].trim().toInt())
    tools = service.createDevToolsService(service.tabs.first { it.type == "page" })
    tools.page.enable()
  }

  override val component: Component = JPanel()

  override fun load(url: String, onLoaded: () -> Unit) {
    tools.page.navigate(url)
    while (text("document.readyState === 'complete' && typeof print === 'function'") != "true") Thread.sleep(50)
    onLoaded()
  }

  override fun executeScript(script: String, callback: ((String) -> Unit)?) {
    val result = text(script)
    callback?.invoke(result)
  }

  override fun setBridge(bridge: JSBridge) {
  }

  /** The value of an expression in the page, as text. */
  fun text(expression: String): String = tools.runtime.evaluate(expression).result.value?.toString() ?: "undefined"

  override fun close() {
    tools.close()
    val all = chromium.descendants().toList() + chromium.toHandle()
    all.forEach { it.destroyForcibly() }
    all.forEach { it.onExit().get(10, TimeUnit.SECONDS) }
  }

  /** Makes the renderers while registered as the console's HTML panel provider. */
  class Provider : ConsoleHtmlPanelProvider() {
    override fun createRenderer(project: Project) = HeadlessChromiumRenderer(Files.createTempDirectory("console-profile")).also { opened.add(it) }

    companion object {
      val opened = CopyOnWriteArrayList<HeadlessChromiumRenderer>()
      private val extension = PluginRegistry.ExtensionDecl(EP_NAME.name, mapOf("implementation" to Provider::class.java.name), null)

      fun register() {
        PluginRegistry.getInstance().extensions.merge(EP_NAME.name, listOf(extension)) { old, new -> old + new }
      }

      fun unregister() {
        PluginRegistry.getInstance().extensions.computeIfPresent(EP_NAME.name) { _, list -> list - extension }
        opened.forEach { it.close() }
        opened.clear()
      }
    }
  }
}
