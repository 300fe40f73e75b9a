/*
 * Shows a labelled text field for a JavaScript exception breakpoint's name. It loads the stored
 * name into the field and writes the trimmed text back.
 */
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the exception name of a JavaScript exception breakpoint; an empty name means any exception.
 */
public class JavaScriptExceptionBreakpointPropertiesPanel extends XBreakpointCustomPropertiesPanel<XBreakpoint<JavaScriptExceptionBreakpointProperties>> {
  private final JTextField myExceptionNameField = new JTextField();
  /**
   * Label and field sit in one row with a 5-pixel gap, and the field takes the remaining width.
   */
  private final JPanel myPanel = new JPanel(new BorderLayout(5, 0));

  public JavaScriptExceptionBreakpointPropertiesPanel() {
    myPanel.add(new JLabel("Exception name:"), BorderLayout.WEST);
    myPanel.add(myExceptionNameField, BorderLayout.CENTER);
  }

  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  public void saveTo(XBreakpoint<JavaScriptExceptionBreakpointProperties> breakpoint) {
    // Trims first, then turns an empty result into null: "  TypeError " saves as "TypeError", and
    // "   " saves as null, meaning any exception.
    breakpoint.getProperties().setExceptionName(StringUtil.nullize(myExceptionNameField.getText().trim()));
  }

  @Override
  public void loadFrom(XBreakpoint<JavaScriptExceptionBreakpointProperties> breakpoint) {
    String name = breakpoint.getProperties().getExceptionName();
    // A null name shows as an empty field, so saving without edits keeps the name null.
    myExceptionNameField.setText(name == null ? "" : name);
  }
}
