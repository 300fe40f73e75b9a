/*
 * Callback told which stream changed and how; both arguments are annotated non-null.
 */
package com.intellij.javascript.trace.execution.common;

import org.jetbrains.annotations.NotNull;

public interface EventStreamChangedHandler {
  void eventStreamChanged(@NotNull String streamId, @NotNull EventStreamChangeType changeType);
}
