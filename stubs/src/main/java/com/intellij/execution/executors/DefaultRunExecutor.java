// Stand-in for the IDE platform's DefaultRunExecutor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultRunExecutor implements Executor {
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }

  @Override
  public String getId() {
    return "Run";
  }
}
