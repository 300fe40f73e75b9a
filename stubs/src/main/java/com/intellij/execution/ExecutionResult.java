// Stand-in for the IDE platform's ExecutionResult.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

public interface ExecutionResult {
  ExecutionConsole getExecutionConsole();

  ProcessHandler getProcessHandler();

  default com.intellij.openapi.actionSystem.AnAction[] getActions() {
    return com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;
  }
}
