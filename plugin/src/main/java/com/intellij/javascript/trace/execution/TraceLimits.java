package com.intellij.javascript.trace.execution;

import java.util.Map;

/**
 * How much a trace keeps: at most so many events per stream, and so many function calls per event (0: no limit).
 */
public class TraceLimits {
  private final int myEventLimit;
  private final int myCallLimit;

  public TraceLimits(int eventLimit, int callLimit) {
    myEventLimit = eventLimit;
    myCallLimit = callLimit;
  }

  public int getEventLimit() {
    return myEventLimit;
  }

  public int getCallLimit() {
    return myCallLimit;
  }

  public void addToConfigJson(Map<String, Object> values) {
    if (myEventLimit > 0) {
      values.put("eventLimit", myEventLimit);
    }
    if (myCallLimit > 0) {
      values.put("callLimit", myCallLimit);
    }
  }
}
