// Stand-in for the IDE platform's PathUtil.
package com.intellij.util;

public final class PathUtil {
  private PathUtil() {
  }

  public static String getFileName(String path) {
    int end = path.length();
    while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) {
      end--;
    }
    int start = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1)) + 1;
    return path.substring(start, end);
  }

  public static String getParentPath(String path) {
    int index = path.lastIndexOf('/');
    return index <= 0 ? "" : path.substring(0, index);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String getFileExtension(String name) {
    int index = name.lastIndexOf('.');
    return index < 0 ? null : name.substring(index + 1);
  }
}
