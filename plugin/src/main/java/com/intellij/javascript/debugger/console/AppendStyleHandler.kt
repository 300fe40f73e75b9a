/*
 * Forwards each call's text, content type and optional colored text to WebConsoleView.print,
 * adding the style string fixed at construction, which may be null.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

internal class AppendStyleHandler internal constructor(private val webConsoleView: WebConsoleView, private val style: String?) : (String, ConsoleViewContentType, SimpleColoredText?) -> Unit {
  override fun invoke(txt: String, cType: ConsoleViewContentType, coloredText: SimpleColoredText?) {
    webConsoleView.print(txt, cType, style, coloredText)
  }
}
