// Stand-in for the IDE platform's FindBundle.
package com.intellij.find;

public final class FindBundle {
  private FindBundle() {
  }

  public static String message(String key, Object... params) {
    return "find.incorrect.regexp".equals(key) ? "Incorrect regular expression" : key;
  }
}
