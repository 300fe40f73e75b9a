// Stand-in for the IDE platform's ConsoleViewContentType.
package com.intellij.execution.ui;

public enum ConsoleViewContentType {
  NORMAL_OUTPUT, ERROR_OUTPUT, SYSTEM_OUTPUT,
  USER_INPUT, LOG_ERROR_OUTPUT, LOG_WARNING_OUTPUT, LOG_INFO_OUTPUT, LOG_DEBUG_OUTPUT, LOG_VERBOSE_OUTPUT;

  /** The type of process output of the given kind (stdout, stderr, system). */
  public static ConsoleViewContentType getConsoleViewType(com.intellij.openapi.util.Key<?> processOutputType) {
    String name = String.valueOf(processOutputType);
    return name.contains("err") ? ERROR_OUTPUT : name.contains("system") ? SYSTEM_OUTPUT : NORMAL_OUTPUT;
  }

  public static java.util.Collection<ConsoleViewContentType> getRegisteredTypes() {
    return java.util.Arrays.asList(values());
  }
}
