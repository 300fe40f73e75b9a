// Stand-in for the IDE platform's FileUtil.
package com.intellij.openapi.util.io;

public final class FileUtil {
  private FileUtil() {
  }

  /** The path with the user's home folder written as "~". */
  public static String getLocationRelativeToUserHome(String path) {
    String home = System.getProperty("user.home").replace('\\', '/');
    if (path != null && !home.isEmpty() && (path.equals(home) || path.startsWith(home + "/"))) {
      return "~" + path.substring(home.length());
    }
    return path;
  }
}
