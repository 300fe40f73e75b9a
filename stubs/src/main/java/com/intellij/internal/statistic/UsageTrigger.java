// Stand-in for the IDE platform's UsageTrigger.
package com.intellij.internal.statistic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Counts feature uses in memory. */
public final class UsageTrigger {
  private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

  public static void trigger(String feature) {
    COUNTS.merge(feature, 1, Integer::sum);
  }

  public static int getCount(String feature) {
    return COUNTS.getOrDefault(feature, 0);
  }
}
