// Stand-in for the IDE platform's CommonBundle: common dialog texts.
package com.intellij;

public final class CommonBundle {
  private CommonBundle() {
  }

  public static String getErrorTitle() {
    return "Error";
  }
}
