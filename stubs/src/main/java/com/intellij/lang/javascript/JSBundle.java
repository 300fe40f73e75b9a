// Stand-in for the JavaScript plug-in's JSBundle.
package com.intellij.lang.javascript;

import java.util.Map;

public final class JSBundle {
  private static final Map<String, String> MESSAGES = Map.of("javascript.completion.several.definitions", "(several definitions)");

  public static String message(String key, Object... params) {
    // The params are ignored here; the plug-in's bundle formats them into the text.
    return MESSAGES.getOrDefault(key, key);
  }
}
