/*
 * Redirects typed characters into the console's execution editor and moves keyboard focus there,
 * unless that editor is disabled.
 */
package com.intellij.javascript.debugger.console

import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.ui.UIUtil
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent

class ConsoleKeyListener(private val webConsoleView: WebConsoleView) : KeyAdapter() {
  override fun keyTyped(event: KeyEvent?) {
    if (!webConsoleView.isConsoleEditorEnabled) {
      return
    }

    if (!UIUtil.isReallyTypedEvent(event!!)) {
      return
    }

    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown {
      IdeFocusManager.getGlobalInstance().requestFocus(webConsoleView.consoleExecutionEditor.editor.contentComponent, true)
    }
    // Focus moves only after it settles, so this character is fed to the editor directly instead
    // of being dropped.
    webConsoleView.consoleExecutionEditor.editor.processKeyTyped(event)
  }
}
