// Stand-in for the IDE platform's UIUtil.
package com.intellij.util.ui;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Font;

public final class UIUtil {
  private UIUtil() {
  }

  public static Font getListFont() {
    Font font = UIManager.getFont("List.font");
    return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    }
    else {
      SwingUtilities.invokeLater(runnable);
    }
  }
}
