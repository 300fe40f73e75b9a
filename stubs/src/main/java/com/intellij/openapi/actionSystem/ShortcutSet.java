// Stand-in for the IDE platform's ShortcutSet: the keystrokes of an action.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
  javax.swing.KeyStroke[] getShortcuts();
}
