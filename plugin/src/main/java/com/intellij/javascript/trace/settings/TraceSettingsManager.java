/*
 * applySettings reads the project's TraceProjectSettings service anew on each call and builds one
 * TraceSettings from it. It passes that one instance to every consumer, in the order they were
 * added.
 */
package com.intellij.javascript.trace.settings;

import com.intellij.javascript.trace.execution.TraceConsoleProperties;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the project's trace settings to whoever applies them (the session, the panel's filter).
 */
public class TraceSettingsManager {
  private final Project myProject;
  private final TraceConsoleProperties myProperties;
  /**
   * Consumers added while applySettings is iterating are not part of that round, because the
   * copy-on-write list iterates over a snapshot.
   */
  private final List<Consumer<TraceSettings>> myConsumers = new CopyOnWriteArrayList<>();

  public TraceSettingsManager(Project project, TraceConsoleProperties properties) {
    myProject = project;
    myProperties = properties;
  }

  public void addSettingsConsumer(Consumer<TraceSettings> consumer) {
    myConsumers.add(consumer);
  }

  public TraceProjectSettings getProjectSettings() {
    return TraceProjectSettings.getInstance(myProject);
  }

  public void applySettings() {
    TraceProjectSettings settings = getProjectSettings();
    // The two settings are read one after the other, so a change made between the two reads can
    // put an old filter with a new flag.
    TraceSettings traceSettings = new TraceSettings(settings.getFilter(), settings.isRealtimeEvaluationEnabled());
    for (Consumer<TraceSettings> consumer : myConsumers) {
      consumer.consume(traceSettings);
    }
  }
}
