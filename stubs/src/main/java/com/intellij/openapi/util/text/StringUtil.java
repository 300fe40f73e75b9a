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

  public static String repeatSymbol(char aChar, int count) {
    return count <= 0 ? "" : String.valueOf(aChar).repeat(count);
  }

  public static String convertLineSeparators(String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }

  public static boolean equals(CharSequence s1, CharSequence s2) {
    return s1 == null ? s2 == null : s2 != null && s1.toString().contentEquals(s2);
  }

  /** The path cut in the middle with an ellipsis so it fits in maxLength characters. */
  public static String shortenPathWithEllipsis(String path, int maxLength, boolean useEllipsisSymbol) {
    if (path.length() <= maxLength) return path;
    String ellipsis = useEllipsisSymbol ? "\u2026" : "...";
    int keep = Math.max(0, maxLength - ellipsis.length());
    int head = keep / 2;
    return path.substring(0, head) + ellipsis + path.substring(path.length() - (keep - head));
  }
}
