/*
 * Registers the JavaScript Debug configuration type with two factories: a plain one for local runs
 * and a remote one for attaching by host and port. Both create the same configuration class with
 * an empty name. JavaScriptDebugConfiguration.isRemote compares a configuration's factory against
 * this type's remoteFactory by identity, so that instance alone marks a configuration as remote.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import icons.JavaScriptDebuggerIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript Debug run configuration type, registered as a configurationType.
 */
public class JavascriptDebugConfigurationType implements ConfigurationType {
  /**
   * Configurations made by this factory are local.
   */
  private final ConfigurationFactory factory = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new JavaScriptDebugConfiguration(project, this, "");
    }
  };

  /**
   * Its identity is the only thing isRemote checks, and its name override gives it its own label.
   */
  private final ConfigurationFactory remoteFactory = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new JavaScriptDebugConfiguration(project, this, "");
    }

    @Override
    public String getName() {
      return "JavaScript Debug Remote";
    }
  };

  @NotNull
  public static JavascriptDebugConfigurationType getTypeInstance() {
    // Returns the registered extension instance of this class, whose factories are the ones
    // configurations hold.
    return CONFIGURATION_TYPE_EP.findExtension(JavascriptDebugConfigurationType.class);
  }

  @Override
  public String getDisplayName() {
    return "JavaScript Debug";
  }

  @Override
  public String getConfigurationTypeDescription() {
    return "JavaScript Debug configuration";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptDebuggerIcons.JavaScript_debug_configuration;
  }

  @Override
  @NotNull
  public String getId() {
    return "JavascriptDebugType";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A fresh array on each call, with the local factory listed first and the remote one second.
    return new ConfigurationFactory[]{factory, remoteFactory};
  }

  @NotNull
  public ConfigurationFactory getFactory() {
    return factory;
  }

  @NotNull
  public ConfigurationFactory getRemoteFactory() {
    return remoteFactory;
  }
}
