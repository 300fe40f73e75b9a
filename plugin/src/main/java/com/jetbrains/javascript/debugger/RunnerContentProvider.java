package com.jetbrains.javascript.debugger;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a tab to a JavaScript debug session's window; each tab takes its id from the shared counter.
 */
public interface RunnerContentProvider {
  ExtensionPointName<RunnerContentProvider> EP_NAME = ExtensionPointName.create("com.intellij.javascript.debugger.runnerContentProvider");

  void registerContent(@NotNull RunnerLayoutUi layoutUi, @NotNull JavaScriptDebugProcess<?> debugProcess, @NotNull AtomicInteger tabIdCounter);
}
