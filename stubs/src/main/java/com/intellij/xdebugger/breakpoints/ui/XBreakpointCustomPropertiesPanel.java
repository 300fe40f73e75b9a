// Stand-in for the IDE debugger's XBreakpointCustomPropertiesPanel.
package com.intellij.xdebugger.breakpoints.ui;

import javax.swing.JComponent;

public abstract class XBreakpointCustomPropertiesPanel<B> {
  public abstract JComponent getComponent();

  public abstract void saveTo(B breakpoint);

  public abstract void loadFrom(B breakpoint);
}
