// Stand-in for the IDE platform's ConfigurationFactory.
// Stand-in for the IDE platform's ConfigurationFactory: makes the configurations of one type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType type;

  protected ConfigurationFactory(ConfigurationType type) {
    this.type = type;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public ConfigurationType getType() {
    return myType;
  }

  public String getName() {
    return myType.getDisplayName();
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
