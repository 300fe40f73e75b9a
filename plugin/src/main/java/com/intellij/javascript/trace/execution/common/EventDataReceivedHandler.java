/*
 * Callback that receives a fetched event's stack entries as one array.
 */
package com.intellij.javascript.trace.execution.common;

public interface EventDataReceivedHandler {
  void eventDataReceived(StackEntryBase[] entries);
}
