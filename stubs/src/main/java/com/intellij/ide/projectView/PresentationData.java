// Stand-in for the IDE platform's PresentationData.
package com.intellij.ide.projectView;

import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;

/** The text fragments and icon of a tree node. */
public class PresentationData {
  private final StringBuilder myText = new StringBuilder();
  private Icon myIcon;

  public void addText(String text, SimpleTextAttributes attributes) {
    myText.append(text);
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getText() {
    return myText.toString();
  }
}
