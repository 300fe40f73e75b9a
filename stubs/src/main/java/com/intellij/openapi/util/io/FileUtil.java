// Stand-in for the IDE platform's FileUtil.
package com.intellij.openapi.util.io;

import java.io.File;

public final class FileUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    String a = ancestor.getAbsoluteFile().toPath().normalize().toString();
    String f = file.getAbsoluteFile().toPath().normalize().toString();
    // Paths compare case-sensitively on every system here; the platform's FileUtil ignores case
    // where the file system does.
    if (a.equals(f)) return !strict;
    return f.startsWith(a.endsWith(File.separator) ? a : a + File.separator);
  }

  public static String getRelativePath(File base, File file) {
    return base.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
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
