package com.intellij.javascript.trace.settings;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

/**
 * The project's trace settings: which files events and stacks leave out, and whether values are evaluated in the
 * traced program as the mouse moves over code.
 */
@Service(Service.Level.PROJECT)
public final class TraceProjectSettings {
  private volatile EventFilterState myFilter = EventFilterState.NULL_FILTER;
  private volatile boolean myRealtimeEvaluationEnabled;

  public static TraceProjectSettings getInstance(Project project) {
    return project.getService(TraceProjectSettings.class);
  }

  public EventFilterState getFilter() {
    return myFilter;
  }

  public void setFilter(EventFilterState filter) {
    myFilter = filter;
  }

  public boolean isRealtimeEvaluationEnabled() {
    return myRealtimeEvaluationEnabled;
  }

  public void setRealtimeEvaluationEnabled(boolean enabled) {
    myRealtimeEvaluationEnabled = enabled;
  }

  /**
   * Files whose URL contains one of the parts are left out.
   */
  public static class EventFilterState {
    public static final EventFilterState NULL_FILTER = new EventFilterState();

    private final List<String> myExcludedUrlParts;

    public EventFilterState(String... excludedUrlParts) {
      myExcludedUrlParts = Arrays.asList(excludedUrlParts);
    }

    public List<String> getExcludedUrlParts() {
      return myExcludedUrlParts;
    }

    public boolean isExcluded(String url) {
      return url != null && myExcludedUrlParts.stream().anyMatch(url::contains);
    }
  }
}
