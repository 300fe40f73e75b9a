/*
 * Kinds of change an event stream can undergo, as reported to EventStreamChangedHandler.
 */
package com.intellij.javascript.trace.execution.common;

public enum EventStreamChangeType {
  INTERRUPTED, EXPIRED, ACTIVATED
}
