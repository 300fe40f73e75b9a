// Stand-in for the IDE platform's StringUtil.
package com.intellij.openapi.util.text;

public final class StringUtil {
  private StringUtil() {
  }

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

  /** The text with its middle replaced by an ellipsis so that it is at most maxLength long. */
  public static String trimMiddle(String text, int maxLength) {
    if (text.length() <= maxLength) {
      return text;
    }
    int head = (maxLength - 1) / 2;
    int tail = maxLength - 1 - head;
    return text.substring(0, head) + "\u2026" + text.substring(text.length() - tail);
  }
}
