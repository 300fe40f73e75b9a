package com.intellij.javascript.debugger.console

import com.github.kklisura.cdt.services.ChromeDevToolsService
import com.github.kklisura.cdt.services.impl.ChromeServiceImpl
import com.intellij.openapi.editor.colors.EditorColorsManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Font
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel

/** The console page that WebConsoleHistoryView drives, loaded in headless Chromium behind the console's HTML panel. */
class ConsolePageTest {
  private var chromium: Process? = null
  private var devTools: ChromeDevToolsService? = null

  @AfterEach
  fun tearDown() {
    devTools?.close()
    chromium?.let { process ->
      val all = process.descendants().toList() + process.toHandle()
      all.forEach { it.destroyForcibly() }
      all.forEach { it.onExit().get(10, java.util.concurrent.TimeUnit.SECONDS) }
    }
  }

  /** The panel's renderer over Chromium's DevTools protocol: scripts run in the page, results come back as text. */
  private fun openPanel(profile: Path): ConsoleHtmlPanel {
    val binary = Path.of(System.getProperty("web.browser.chromium", "/usr/bin/chromium"))
    assumeTrue(Files.isExecutable(binary), "chromium is installed by .ci/run")
    chromium = ProcessBuilder(binary.toString(), "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--no-first-run",
                              "--remote-debugging-address=127.0.0.1", "--remote-debugging-port=0", "--user-data-dir=$profile", "about:blank")
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    val portFile = profile.resolve("DevToolsActivePort")
    val deadline = System.currentTimeMillis() + 30_000
    while (!(Files.exists(portFile) && Files.readAllLines(portFile).isNotEmpty()) && System.currentTimeMillis() < deadline) Thread.sleep(100)
    val service = ChromeServiceImpl("127.0.0.1", Files.readAllLines(portFile)[0].trim().toInt())
    val tools = service.createDevToolsService(service.tabs.first { it.type == "page" })
    devTools = tools
    tools.page.enable()
    return ConsoleHtmlPanel(object : ConsoleHtmlPanel.Renderer {
      override val component: Component = JPanel()

      override fun load(url: String, onLoaded: () -> Unit) {
        tools.page.navigate(url)
        while (tools.runtime.evaluate("document.readyState === 'complete' && typeof print === 'function'").result.value != true) Thread.sleep(50)
        onLoaded()
      }

      override fun executeScript(script: String, callback: ((String) -> Unit)?) {
        val result = tools.runtime.evaluate(script).result
        callback?.invoke(result.value.toString())
      }

      override fun setBridge(bridge: JSBridge) {
      }
    })
  }

  private fun ConsoleHtmlPanel.text(expression: String): String {
    var text = ""
    callJS("eval", arrayOf(expression)) { text = it }
    return text
  }

  @Test
  fun `the page renders printed messages, hides a filtered level and finds text`(@TempDir profile: Path) {
    val panel = openPanel(profile)
    panel.load(ResourcesStaticServer.getMainUrl())
    panel.callJS("startMessage", WebConsoleView.MessageType.LOG, "level-log", "source-default")
    panel.callJS("print", mapOf("kind" to "text", "text" to "a ", "type" to "NORMAL_OUTPUT", "id" to 0))
    panel.callJS("print", mapOf("kind" to "tree", "text" to "Object", "type" to "NORMAL_OUTPUT", "hasChildren" to true, "id" to 1))
    panel.callJS("startMessage", WebConsoleView.MessageType.LOG, "level-error", "source-default")
    panel.callJS("print", mapOf("kind" to "text", "text" to "failed", "type" to "LOG_ERROR_OUTPUT", "id" to 2))
    assertEquals("a Object|failed", panel.text("[...document.querySelectorAll('.message-wrapper')].map(m => m.textContent).join('|')"))

    val settings = WebConsoleViewSettings().apply { showLog = false }
    val css = convertIDEStylesToCss("message-wrapper", EditorColorsManager.getInstance().globalScheme, JPanel().getFontMetrics(Font("Monospaced", Font.PLAIN, 12)), settings)
    panel.executeScript("var s = document.createElement('style'); s.textContent = ${com.google.gson.Gson().toJson(css)}; document.head.appendChild(s);")
    assertEquals("none|block", panel.text("[...document.querySelectorAll('.message-wrapper')].map(m => getComputedStyle(m).display).join('|')"))

    var found = ""
    panel.callJS("findText", arrayOf("fail", false)) { found = it }
    assertEquals("true", found)
    assertEquals("failed", panel.text("document.querySelector('.found.current').textContent"))
    panel.callJS("findText", arrayOf("absent", false)) { found = it }
    assertEquals("false", found)
  }
}
