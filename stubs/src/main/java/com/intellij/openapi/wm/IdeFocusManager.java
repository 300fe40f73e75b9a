// Stand-in for the IDE platform's IdeFocusManager: focus requests go straight to Swing.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return INSTANCE;
  }

  public static IdeFocusManager getGlobalInstance() {
    return INSTANCE;
  }

  /**
   * The forced flag is ignored here.
   */
  public void requestFocus(Component component, boolean forced) {
    if (component != null) component.requestFocusInWindow();
  }

  public void doWhenFocusSettlesDown(Runnable runnable) {
    javax.swing.SwingUtilities.invokeLater(runnable);
  }
}
