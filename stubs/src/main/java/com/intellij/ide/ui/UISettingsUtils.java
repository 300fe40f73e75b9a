// Stand-in for the IDE platform's UISettingsUtils.
package com.intellij.ide.ui;

public class UISettingsUtils {
  private static final UISettingsUtils INSTANCE = new UISettingsUtils();

  public static UISettingsUtils getInstance() {
    return INSTANCE;
  }

  public float getPresentationModeFontSize() {
    return 24;
  }
}
