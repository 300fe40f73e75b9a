// Stand-in for the IDE platform's CommonShortcuts: the standard key bindings.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

public final class CommonShortcuts {
  public static ShortcutSet getEditSource() {
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
  }
}
