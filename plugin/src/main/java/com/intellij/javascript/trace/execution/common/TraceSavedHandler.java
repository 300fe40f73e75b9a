/*
 * Callback given the file a trace was saved to.
 */
package com.intellij.javascript.trace.execution.common;

public interface TraceSavedHandler {
  void traceSaved(String file);
}
