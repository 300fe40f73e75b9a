/*
 * Callback given the id of a trace once loading finishes.
 */
package com.intellij.javascript.trace.execution.common;

import org.jetbrains.annotations.NotNull;

public interface TraceLoadedHandler {
  void traceLoaded(@NotNull String traceId);
}
