// Stand-in for the IDE platform's ConsoleViewContentType.
package com.intellij.execution.ui;

public enum ConsoleViewContentType {
  NORMAL_OUTPUT, ERROR_OUTPUT, SYSTEM_OUTPUT
}
