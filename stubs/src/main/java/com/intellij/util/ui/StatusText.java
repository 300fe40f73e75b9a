// Stand-in for the IDE platform's StatusText.
package com.intellij.util.ui;

public class StatusText {
  private String text;

  public StatusText setText(String text) {
    this.text = text;
    return this;
  }

  public String getText() {
    return text;
  }
}
