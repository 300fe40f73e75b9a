package com.intellij.javascript.trace.execution.common;

import com.intellij.openapi.util.Key;

/**
 * The run tab of a trace session: it takes the session's events, streams and loaded files.
 */
public interface TraceContext extends EventMetadataReceivedHandler, NewEventStreamHandler, EventStreamChangedHandler, FileLoadedHandler {
  Key<TraceContext> KEY = Key.create("trace.context");
}
