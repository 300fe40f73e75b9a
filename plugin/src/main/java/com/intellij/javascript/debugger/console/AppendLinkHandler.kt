/*
 * Adapts a text-plus-hyperlink callback into console output: each call wraps the text as a
 * normal-output HyperLink of browser link type and prints it on the given WebConsoleView.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

internal class AppendLinkHandler internal constructor(private val webConsoleView: WebConsoleView) : (String, HyperlinkInfo, SimpleColoredText?) -> Unit {
  override fun invoke(txt: String, hyperlinkInfo: HyperlinkInfo, simpleColoredText: SimpleColoredText?) {
    webConsoleView.print(HyperLink(txt, ConsoleViewContentType.NORMAL_OUTPUT, hyperlinkInfo, LinkType.BROWSER, simpleColoredText))
  }
}
