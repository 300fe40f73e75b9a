// Stand-in for the IDE platform's CustomShortcutSet.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/**
 * Holds only keystrokes; the platform's ShortcutSet returns Shortcut objects instead.
 */
public class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();
  private final KeyStroke[] keyStrokes;

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    this.keyStrokes = keyStrokes;
  }

  @Override
  public KeyStroke[] getShortcuts() {
    return keyStrokes;
  }
}
