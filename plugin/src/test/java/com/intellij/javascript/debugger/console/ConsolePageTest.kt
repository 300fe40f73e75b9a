package com.intellij.javascript.debugger.console

import com.intellij.openapi.editor.colors.EditorColorsManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Font
import java.nio.file.Path
import javax.swing.JPanel

/** The console page that WebConsoleHistoryView drives, loaded in headless Chromium behind the console's HTML panel. */
class ConsolePageTest {
  private var renderer: HeadlessChromiumRenderer? = null

  @AfterEach
  fun tearDown() {
    renderer?.close()
  }

  private fun openPanel(profile: Path): ConsoleHtmlPanel = ConsoleHtmlPanel(HeadlessChromiumRenderer().also { renderer = it })

  private fun ConsoleHtmlPanel.text(expression: String): String = renderer!!.text(expression)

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
