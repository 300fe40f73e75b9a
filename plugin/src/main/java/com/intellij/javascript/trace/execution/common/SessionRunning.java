/*
 * Single query reporting whether a session is still running.
 */
package com.intellij.javascript.trace.execution.common;

public interface SessionRunning {
  boolean isRunning();
}
