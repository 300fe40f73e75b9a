// Stand-in for the IDE platform's XSmartStepIntoVariant: one call target on the current line.
package com.intellij.xdebugger.stepping;

import javax.swing.Icon;

public abstract class XSmartStepIntoVariant {
  public Icon getIcon() {
    return null;
  }

  public abstract String getText();
}
