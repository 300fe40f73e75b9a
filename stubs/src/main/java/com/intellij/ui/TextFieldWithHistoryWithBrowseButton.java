// Stand-in for the IDE platform's TextFieldWithHistoryWithBrowseButton.
package com.intellij.ui;

import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * No browse button here, unlike the platform's.
 */
public class TextFieldWithHistoryWithBrowseButton extends JPanel {
  private final TextFieldWithHistory myField = new TextFieldWithHistory();

  public TextFieldWithHistoryWithBrowseButton() {
    super(new BorderLayout());
    add(myField, BorderLayout.CENTER);
  }

  public TextFieldWithHistory getChildComponent() {
    return myField;
  }
}
