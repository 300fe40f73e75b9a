package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

/**
 * The JavaScript debug run configuration (its members come with the debug session's work).
 */
public abstract class JavaScriptDebugConfiguration extends RunConfigurationBase {
  protected JavaScriptDebugConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }
}
