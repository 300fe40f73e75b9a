package com.intellij.javascript.trace.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * A run configuration that starts a trace server: its command line, the config the session sends it once
 * connected, and the port it listens on.
 */
public abstract class TraceRunConfiguration extends RunConfigurationBase {
  protected TraceRunConfiguration(Project project, @NotNull ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @NotNull
  public abstract JSONObject getConfigJson();

  @NotNull
  public abstract GeneralCommandLine createCommandLine();

  @Nullable
  public abstract VirtualFile getConfigFile();

  public abstract int getProxyPort();

  public void configurationStarted(@NotNull ProcessHandler processHandler) {
  }

  public void configurationStopped() {
  }
}
