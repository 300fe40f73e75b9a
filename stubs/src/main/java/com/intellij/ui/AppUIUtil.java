// Stand-in for the IDE platform's AppUIUtil.
package com.intellij.ui;

import javax.swing.SwingUtilities;

public final class AppUIUtil {
  private AppUIUtil() {
  }

  /** Runs now on the Swing event thread, else later on it. */
  public static void invokeOnEdt(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  /** Runs later on the Swing event thread unless the project has been disposed by then. */
  public static void invokeLaterIfProjectAlive(com.intellij.openapi.project.Project project, Runnable runnable) {
    SwingUtilities.invokeLater(() -> {
      if (!project.isDisposed()) runnable.run();
    });
  }
}
