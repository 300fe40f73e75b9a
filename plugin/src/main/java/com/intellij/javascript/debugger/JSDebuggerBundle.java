/*
 * Looks up the debugger's message texts by key in one resource bundle and fills in any parameters.
 */
package com.intellij.javascript.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The debugger's user-visible texts, from messages/JSDebuggerBundle.properties.
 */
public final class JSDebuggerBundle {
  public static final String BUNDLE = "messages.JSDebuggerBundle";

  private JSDebuggerBundle() {
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the pattern skips MessageFormat, so doubled quotes are collapsed by hand
    // ("can''t" becomes "can't"). With parameters, MessageFormat does that and fills {0}, {1} and
    // so on.
    return params.length == 0 ? pattern.replace("''", "'") : MessageFormat.format(pattern, params);
  }
}
