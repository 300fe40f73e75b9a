// Stand-in for the IDE platform's RunnerLayoutUiImpl: the tabs of a debug session's window as a Swing tabbed pane, each
// content's component under its display name.
package com.intellij.execution.ui.layout.impl

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.ui.content.Content
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTabbedPane

class RunnerLayoutUiImpl : JTabbedPane(), RunnerLayoutUi {
  private class TabContent(val component: JComponent, val displayName: String, val icon: Icon?) : Content {
    override fun setCloseable(closeable: Boolean) {}

    override fun dispose() {}
  }

  override fun createContent(contentId: String, component: JComponent, displayName: String, icon: Icon?, toFocus: JComponent?): Content =
    TabContent(component, displayName, icon)

  override fun addContent(content: Content, defaultTabId: Int, defaultPlace: PlaceInGrid, defaultIsMinimized: Boolean): Content =
    content.also { with(it as TabContent) { addTab(displayName, icon, component) } }
}
