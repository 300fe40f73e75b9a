// Stand-in for the IDE platform's RawCommandLineEditor.
package com.intellij.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class RawCommandLineEditor extends JPanel {
  private final JTextField myField = new JTextField();
  private String myDialogCaption;

  public RawCommandLineEditor() {
    super(new BorderLayout());
    add(myField, BorderLayout.CENTER);
  }

  /**
   * Only stored; unlike the platform, no expansion dialog uses it.
   */
  public void setDialogCaption(String caption) {
    myDialogCaption = caption;
  }

  public void setText(String text) {
    myField.setText(text);
  }

  public String getText() {
    return myField.getText();
  }
}
