/*
 * A filter and a realtime-evaluation flag fixed at construction, so every consumer of one apply
 * call sees the same pair even if the project settings change afterwards.
 */
package com.intellij.javascript.trace.settings;

/**
 * The settings a trace session sends to its server.
 */
public class TraceSettings {
  private final TraceProjectSettings.EventFilterState myFilter;
  private final boolean myRealtimeEvaluationEnabled;

  public TraceSettings(TraceProjectSettings.EventFilterState filter, boolean realtimeEvaluationEnabled) {
    myFilter = filter;
    myRealtimeEvaluationEnabled = realtimeEvaluationEnabled;
  }

  public TraceProjectSettings.EventFilterState getFilter() {
    return myFilter;
  }

  public boolean isRealtimeEvaluationEnabled() {
    return myRealtimeEvaluationEnabled;
  }
}
