// Stand-in for the IDE platform's ExecutionBundle: the texts of the run and console actions.
package com.intellij.execution;

import java.util.Map;

public final class ExecutionBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "clear.all.from.console.action.name", "Clear All",
    "clear.all.from.console.action.description", "Clear the contents of the console");

  private ExecutionBundle() {
  }

  public static String message(String key, Object... params) {
    return MESSAGES.getOrDefault(key, key);
  }
}
