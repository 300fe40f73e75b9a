/*
 * The run tab talks to a trace session through this interface in three styles. Synchronous queries
 * cover loaded files, context metadata, code elements and running state. Asynchronous requests
 * hand their answer to a Consumer or handler passed with the call. Methods whose names start with
 * on register handlers for things the session reports later. Only getEvent returns something, a
 * Runnable that cancels its fetch. Settings go in through applySettings and are read back through
 * getSettings.
 */
package com.intellij.javascript.trace.execution.common;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationRequest;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationResult;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyRequest;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyVirtualFile;
import com.intellij.javascript.trace.execution.search.TraceSearchRequest;
import com.intellij.javascript.trace.execution.search.TraceSearchResult;
import com.intellij.javascript.trace.settings.TraceSettings;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A running trace: the trace server's process and what it reports.
 */
public interface TraceSession {
  void reconnect();

  /**
   * Returns the traced files loaded so far for the stream with the given id.
   */
  TraceVirtualFile[] getLoadedTracedSourceFiles(@NotNull String streamId);

  ContextMetadata getContextMetadata(@NotNull String id);

  /**
   * This is annotated nullable, so callers must handle a project file that has no traced
   * counterpart.
   */
  @Nullable
  String getRemoteTracedFile(@NotNull VirtualFile file);

  ProcessHandler getProcessHandler();

  void applySettings(@NotNull TraceSettings config);

  TraceSettings getSettings();

  void executeInBrowser(@NotNull EventStreamCommand command);

  void evaluateExpression(@NotNull ExpressionEvaluationRequest request, @NotNull Consumer<ExpressionEvaluationResult> consumer);

  void searchFunction(@NotNull TraceSearchRequest request, @NotNull Consumer<TraceSearchResult> consumer);

  void getFileDependencyVirtualFile(@NotNull FileDependencyRequest request, @NotNull Consumer<FileDependencyVirtualFile> consumer);

  void saveTrace(@NotNull TraceSavedHandler onTraceSaved);

  void loadTrace(@NotNull String trace, @NotNull TraceLoadedHandler onTraceLoaded);

  boolean isLoaded();

  /**
   * This is annotated nullable, so callers must check the result before reading its range or name.
   */
  @Nullable
  StaticCodeElement getCodeElementById(@NotNull String id);

  /**
   * Fetches the event's stack; the returned runnable cancels the fetch.
   */
  Runnable getEvent(@NotNull EventMetadataExtended event, @NotNull EventDataReceivingHandler progress, @NotNull EventDataReceivedHandler done);

  /**
   * Work that needs the named files' data belongs in the Runnable, which runs once that data is
   * loaded.
   */
  void ensureFileDataLoaded(@NotNull String[] fileIds, @NotNull Runnable runWhenFileDataLoaded);

  /**
   * The flag has the same meaning as the one FileLoadedHandler receives, which
   * OriginalTraceVirtualFile.getFileToDisplay uses to choose between the file and its first mapped
   * original.
   */
  void getTracedSourceFile(@NotNull RuntimeFunctionScope functionScope, @NotNull FileLoadedHandler done, boolean useMappedSourceIfAvailable);

  void onNewEvent(@NotNull EventMetadataReceivedHandler done);

  void onNewContext(@NotNull NewEventStreamHandler onNewContext);

  void onTraceFileChanged(@NotNull Consumer<VirtualFile> onTraceFileChanged);

  void onContextChanged(@NotNull EventStreamChangedHandler onContextChanged);

  void onTraceLoaded(@NotNull TraceLoadedHandler onTraceLoaded);

  void onSessionStopped(@NotNull Runnable onSessionStopped);

  void onError(@NotNull Consumer<Exception> onError);

  boolean isRunning();

  boolean isNodeJsSession();
}
