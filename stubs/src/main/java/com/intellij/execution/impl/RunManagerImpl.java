// Stand-in for the IDE platform's RunManagerImpl: the project's run configurations.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public final class RunManagerImpl {
  private static final RunManagerImpl INSTANCE = new RunManagerImpl();

  public static RunManagerImpl getInstanceImpl(Project project) {
    // The project is ignored and one instance serves all projects, unlike the platform.
    return INSTANCE;
  }

  public RunnerAndConfigurationSettings getSettings(RunConfiguration configuration) {
    return () -> configuration;
  }
}
