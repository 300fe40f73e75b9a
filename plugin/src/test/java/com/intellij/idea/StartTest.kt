/*
 * Runs Main.start on an empty temporary folder with its output captured in memory. It then checks
 * that no failures were reported and that the descriptor's extension point and extension lines
 * were printed. The whole output is the assertion message, so a failure shows what was printed.
 */
package com.intellij.idea

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path

class StartTest {
  @Test
  fun `the start loads the descriptor and lists its extensions`(@TempDir folder: Path) {
    val bytes = ByteArrayOutputStream()
    val failures = Main.start(folder, PrintStream(bytes, true))
    val out = bytes.toString()
    assertEquals(0, failures, out)
    assertTrue(out.contains("extension point com.intellij.javascript.debugger.browserLauncher com.intellij.javascript.debugger.common.browser.BrowserLauncher"), out)
    assertTrue(out.contains("extension com.intellij.vcs.codeVisionLanguageContext com.intellij.vcs.codeVisionLanguageContext com.intellij.lang.javascript.hints.JSVcsCodeVisionLanguageContext"), out)
  }
}
