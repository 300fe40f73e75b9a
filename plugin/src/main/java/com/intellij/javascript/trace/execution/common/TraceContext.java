package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.events.EventNode;
import com.intellij.javascript.trace.execution.events.EventTree;
import com.intellij.javascript.trace.execution.search.TraceNavigator;
import com.intellij.javascript.trace.execution.search.TraceSearch;
import com.intellij.javascript.trace.execution.stack.StackNode;
import com.intellij.javascript.trace.execution.stack.StackTree;
import com.intellij.javascript.trace.settings.TraceSettingsManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The run tab of a trace session: it takes the session's events, streams and loaded files, and lets search and
 * navigation select events and stack nodes.
 */
public interface TraceContext extends EventMetadataReceivedHandler, NewEventStreamHandler, EventStreamChangedHandler, FileLoadedHandler {
  Key<TraceContext> KEY = Key.create("trace.context");

  boolean isLoadingStackTrace();

  @NotNull
  TraceSession getTraceSession();

  @NotNull
  TraceSearch getTraceSearch();

  @NotNull
  TraceNavigator getTraceNavigator();

  @NotNull
  TraceSettingsManager getTraceSettingsManager();

  /**
   * Selects the event and then, once its stack is shown, the stack node the selector picks.
   */
  void select(@NotNull EventNode eventNode, @NotNull Function<StackNode[], StackNode> stackNodeSelector);

  @Nullable
  StackTree getCurrentStackTree();

  @Nullable
  EventTree getCurrentEventTree();

  @NotNull
  Project getProject();

  void activateToolWindow();
}
