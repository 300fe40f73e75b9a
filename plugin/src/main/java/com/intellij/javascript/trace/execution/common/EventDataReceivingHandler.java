/*
 * Callback told how far an event's stack fetch has progressed.
 */
package com.intellij.javascript.trace.execution.common;

public interface EventDataReceivingHandler {
  void eventDataReceiving(double progress);
}
