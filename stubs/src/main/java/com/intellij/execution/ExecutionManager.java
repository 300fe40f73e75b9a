// Stand-in for the IDE platform's ExecutionManager.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class ExecutionManager {
  private final RunContentManager myContentManager = new RunContentManager();

  public static ExecutionManager getInstance(Project project) {
    return project.getService(ExecutionManager.class);
  }

  public RunContentManager getContentManager() {
    return myContentManager;
  }

  /** The processes of the shown run tabs that still run. */
  public ProcessHandler[] getRunningProcesses() {
    return myContentManager.getAllDescriptors().stream().map(RunContentDescriptor::getProcessHandler)
      .filter(handler -> handler != null && !handler.isProcessTerminated()).toArray(ProcessHandler[]::new);
  }
}
