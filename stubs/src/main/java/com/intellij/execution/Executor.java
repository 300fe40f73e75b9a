// Stand-in for the IDE platform's Executor.
package com.intellij.execution;

public interface Executor {
  String getId();
}
