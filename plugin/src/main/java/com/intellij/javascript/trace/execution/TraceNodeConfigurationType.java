/*
 * Registers the run configuration type for tracing Node.js apps. Its single factory creates
 * TraceNodeConfiguration templates named after the display name, and the name and description come
 * from TraceBundle.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.trace.TraceBundle;
import com.intellij.openapi.project.Project;
import icons.SpyJSIcons;

import javax.swing.Icon;

/**
 * The run configuration type that traces a Node.js app.
 */
public class TraceNodeConfigurationType implements ConfigurationType {
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      // The factory gives each new template configuration this type's localized display name.
      return new TraceNodeConfiguration(project, this, getDisplayName());
    }
  };

  @Override
  public String getDisplayName() {
    return TraceBundle.message("configuration.type.node.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return TraceBundle.message("configuration.type.node.description");
  }

  @Override
  public Icon getIcon() {
    return SpyJSIcons.Spyjs_nodejs;
  }

  @Override
  public String getId() {
    // IntelliJ stores this id with saved run configurations, so changing it disconnects them from
    // this type.
    return "TraceNodeConfigurationType";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
