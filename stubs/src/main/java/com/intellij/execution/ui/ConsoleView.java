// Stand-in for the IDE platform's ConsoleView.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

/**
 * Default methods do nothing or return fixed values; printHyperlink prints plain normal output,
 * unlike the platform's clickable link.
 */
public interface ConsoleView extends ExecutionConsole {
  void print(String text, ConsoleViewContentType contentType);

  void clear();

  void attachToProcess(ProcessHandler processHandler);

  default void scrollTo(int offset) {
  }

  default void setOutputPaused(boolean value) {
  }

  default boolean isOutputPaused() {
    return false;
  }

  default boolean hasDeferredOutput() {
    return false;
  }

  default void performWhenNoDeferredOutput(Runnable runnable) {
    runnable.run();
  }

  default void setHelpId(String helpId) {
  }

  default void addMessageFilter(com.intellij.execution.filters.Filter filter) {
  }

  default void printHyperlink(String hyperlinkText, com.intellij.execution.filters.HyperlinkInfo info) {
    print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT);
  }

  default int getContentSize() {
    return 0;
  }

  default boolean canPause() {
    return false;
  }

  default com.intellij.openapi.actionSystem.AnAction[] createConsoleActions() {
    return com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;
  }

  default void allowHeavyFilters() {
  }
}
