/*
 * Callback given the metadata of a newly added event stream.
 */
package com.intellij.javascript.trace.execution.common;

import org.jetbrains.annotations.NotNull;

public interface NewEventStreamHandler {
  void newEventStreamAdded(@NotNull ContextMetadata context);
}
