// Stand-in for the IDE platform's ConfigurationFactory: makes the configurations of one type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType type;

  protected ConfigurationFactory(ConfigurationType type) {
    this.type = type;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  /**
   * Renames and returns the template itself, where the IDE renames a clone.
   */
  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    template.setName(name);
    return template;
  }

  public String getId() {
    return getName();
  }

  public String getName() {
    return type.getDisplayName();
  }

  public Icon getIcon() {
    return type.getIcon();
  }

  public ConfigurationType getType() {
    return type;
  }
}
