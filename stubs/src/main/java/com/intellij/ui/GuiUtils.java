// Stand-in for the IDE platform's GuiUtils.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Container;

public final class GuiUtils {
  private GuiUtils() {
  }

  /** Enables or disables the components and everything inside them. */
  public static void enableChildren(boolean enabled, Component... components) {
    for (Component component : components) {
      component.setEnabled(enabled);
      if (component instanceof Container container) {
        enableChildren(enabled, container.getComponents());
      }
    }
  }
}
