package com.intellij.javascript.trace.execution;

import com.intellij.openapi.project.Project;

/**
 * How the trace tab behaves: whether source-mapped originals open instead of traced files, and whether
 * selecting a stack node opens its trace.
 */
public class TraceConsoleProperties {
  private final Project myProject;
  private volatile boolean myAlwaysOpenMappedTrace;
  private volatile boolean myAutoScrollToTrace = true;

  public TraceConsoleProperties(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public boolean alwaysOpenMappedTraceIfAvailable() {
    return myAlwaysOpenMappedTrace;
  }

  public void setAlwaysOpenMappedTrace(boolean value) {
    myAlwaysOpenMappedTrace = value;
  }

  public boolean getAutoScrollToTrace() {
    return myAutoScrollToTrace;
  }

  public void setAutoScrollToTrace(boolean value) {
    myAutoScrollToTrace = value;
  }
}
