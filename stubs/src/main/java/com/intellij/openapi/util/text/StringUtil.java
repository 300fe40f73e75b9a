// Stand-in for the IDE platform's StringUtil.
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String nullize(String s) {
    return isEmpty(s) ? null : s;
  }
}
