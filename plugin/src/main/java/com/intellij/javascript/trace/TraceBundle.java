/*
 * Looks up tracer messages by key in the messages.TraceBundle resource bundle and fills
 * MessageFormat placeholders when parameters are passed. With no parameters the pattern is
 * returned unformatted.
 */
package com.intellij.javascript.trace;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the tracer, from messages/TraceBundle.properties.
 */
public final class TraceBundle {
  private static final String BUNDLE = "messages.TraceBundle";

  private TraceBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
