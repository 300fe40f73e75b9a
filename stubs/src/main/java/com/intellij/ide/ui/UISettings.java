// Stand-in for the IDE platform's UISettings.
package com.intellij.ide.ui;

public class UISettings {
  private static final UISettings INSTANCE = new UISettings();
  public static final float defFontScale = 1.0f;

  public boolean getPresentationMode() {
    // Always false here; the platform reports the user's presentation-mode setting.
    return false;
  }

  public static UISettings getInstance() {
    return INSTANCE;
  }
}
