// Stand-in for the IDE platform's AnActionButton: a toolbar button of a decorated list or table.
package com.intellij.ui;

import javax.swing.JButton;

public class AnActionButton extends JButton {
  public AnActionButton(String text) {
    super(text);
  }
}
