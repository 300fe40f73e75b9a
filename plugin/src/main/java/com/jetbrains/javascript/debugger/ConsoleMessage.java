package com.jetbrains.javascript.debugger;

import com.intellij.execution.ui.ConsoleView;

/**
 * A message the console printer prints in its next batch.
 */
public interface ConsoleMessage {
  void print(ConsoleView consoleView, ConsolePrinter printer);
}
