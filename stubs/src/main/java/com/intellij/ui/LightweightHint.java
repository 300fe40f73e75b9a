// Stand-in for the IDE platform's LightweightHint: a component shown as a popup over an editor.
package com.intellij.ui;

import javax.swing.JComponent;

public class LightweightHint {
  private final JComponent component;

  public LightweightHint(JComponent component) {
    this.component = component;
  }

  public JComponent getComponent() {
    return component;
  }
}
