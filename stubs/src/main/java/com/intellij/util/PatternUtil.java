// Stand-in for the IDE platform's PatternUtil: file masks ('*' any text, '?' one character) as regular
// expressions.
package com.intellij.util;

import java.util.regex.Pattern;

public final class PatternUtil {
  private PatternUtil() {
  }

  public static String convertToRegex(String mask) {
    StringBuilder result = new StringBuilder();
    StringBuilder literal = new StringBuilder();
    for (char c : mask.toCharArray()) {
      if (c == '*' || c == '?') {
        if (literal.length() > 0) {
          result.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        result.append(c == '*' ? ".*" : ".");
      }
      else {
        literal.append(c);
      }
    }
    if (literal.length() > 0) {
      result.append(Pattern.quote(literal.toString()));
    }
    return result.toString();
  }

  public static Pattern fromMask(String mask) {
    return Pattern.compile(convertToRegex(mask));
  }
}
