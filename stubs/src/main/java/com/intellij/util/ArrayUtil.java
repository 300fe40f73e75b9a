// Stand-in for the IDE platform's ArrayUtil.
package com.intellij.util;

public final class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ArrayUtil() {
  }
}
