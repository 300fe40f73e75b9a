// Stand-in for the IDE platform's ConfigurationFactory.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public ConfigurationType getType() {
    return myType;
  }

  public String getName() {
    return myType.getDisplayName();
  }
}
