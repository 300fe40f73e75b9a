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

  public static boolean isUnderDarcula() {
    return false;
  }

  /** A key typed event that produces a character (no control or meta combination). */
  public static boolean isReallyTypedEvent(java.awt.event.KeyEvent e) {
    char c = e.getKeyChar();
    return e.getID() == java.awt.event.KeyEvent.KEY_TYPED && c >= 0x20 && c != 0x7F && !e.isControlDown() && !e.isMetaDown();
  }
}
