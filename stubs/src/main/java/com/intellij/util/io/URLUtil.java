// Stand-in for the IDE platform's URLUtil.
package com.intellij.util.io;

public final class URLUtil {
  public static final String DATA_URI_PREFIX = "data:";

  private URLUtil() {
  }

  public static boolean isDataUri(String value) {
    return value.regionMatches(true, 0, DATA_URI_PREFIX, 0, DATA_URI_PREFIX.length());
  }
}
