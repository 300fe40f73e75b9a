// Stand-in for the IDE platform's LocalTimeCounter: a rising counter for modification stamps.
package com.intellij.util;

import java.util.concurrent.atomic.AtomicLong;

public final class LocalTimeCounter {
  private static final AtomicLong COUNTER = new AtomicLong();

  public static long currentTime() {
    return COUNTER.incrementAndGet();
  }
}
