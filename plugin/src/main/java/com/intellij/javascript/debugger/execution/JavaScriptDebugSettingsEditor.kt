/*
 * Edits a JavaScript Debug configuration through a vertical Swing panel that shows only the fields
 * of its variant. resetEditorFrom copies the configuration into every field, and applyEditorTo
 * writes back only the variant's fields plus the first-line flag.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.openapi.options.SettingsEditor
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.BoxLayout

/** The editor of a JavaScript Debug configuration: the URL (local) or host and port (remote), and first-line breakpoints. */
class JavaScriptDebugSettingsEditor(private val remote: Boolean) : SettingsEditor<JavaScriptDebugConfiguration>() {
  private val urlField = JTextField()
  private val hostField = JTextField()
  private val portField = JTextField()
  private val firstLine = JCheckBox("Break on the first line")

  override fun resetEditorFrom(configuration: JavaScriptDebugConfiguration) {
    // A null URL is shown as an empty field.
    urlField.text = configuration.uri.orEmpty()
    hostField.text = configuration.remoteHost
    portField.text = configuration.remotePort.toString()
    firstLine.isSelected = configuration.isUseFirstLineBreakpoints
  }

  override fun applyEditorTo(configuration: JavaScriptDebugConfiguration) {
    if (remote) {
      configuration.remoteHost = hostField.text.trim()
      // An empty or non-numeric port, such as "abc", is stored as 0, which checkConfiguration then
      // rejects.
      configuration.remotePort = portField.text.trim().toIntOrNull() ?: 0
    }
    else {
      // Empty text is stored as "", which checkConfiguration treats as a missing URL.
      configuration.uri = urlField.text.trim()
    }
    configuration.isUseFirstLineBreakpoints = firstLine.isSelected
  }

  override fun createEditor(): JComponent {
    val panel = JPanel()
    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
    // The other variant's fields are still reset but never added to the panel.
    if (remote) {
      panel.add(JLabel("Host:"))
      panel.add(hostField)
      panel.add(JLabel("Port:"))
      panel.add(portField)
    }
    else {
      panel.add(JLabel("URL:"))
      panel.add(urlField)
    }
    panel.add(firstLine)
    return panel
  }
}
