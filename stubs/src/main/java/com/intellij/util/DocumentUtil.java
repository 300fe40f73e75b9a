// Stand-in for the IDE platform's DocumentUtil.
package com.intellij.util;

public final class DocumentUtil {
  private DocumentUtil() {
  }

  public static void writeInRunUndoTransparentAction(Runnable runnable) {
    runnable.run();
  }
}
