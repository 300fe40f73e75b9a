// Stand-in for the IDE platform's ParametersList.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public final class ParametersList {
  /** Splits at unquoted white space; double quotes group and are dropped. */
  public static String[] parse(String string) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    boolean any = false;
    for (char c : string.toCharArray()) {
      // A backslash is kept as an ordinary character, while the platform's parser also accepts
      // escaped quotes.
      if (c == '"') {
        quoted = !quoted;
        any = true;
      }
      else if (Character.isWhitespace(c) && !quoted) {
        if (any) {
          result.add(current.toString());
          current.setLength(0);
          any = false;
        }
      }
      else {
        current.append(c);
        any = true;
      }
    }
    if (any) {
      result.add(current.toString());
    }
    return result.toArray(new String[0]);
  }
}
