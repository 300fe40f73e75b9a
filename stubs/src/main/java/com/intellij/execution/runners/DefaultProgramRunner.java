// Stand-in for the IDE platform's default runner of the Run executor: it runs any configuration that no registered runner
// takes by executing the configuration's state and showing its run content.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

public class DefaultProgramRunner implements ProgramRunner<Object> {
  @Override
  public String getRunnerId() {
    return "defaultRunRunner";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return "Run".equals(executorId);
  }

  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) return;
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    ExecutionManager.getInstance(environment.getProject()).getContentManager().showRunContent(
      environment.getExecutor(), new RunContentDescriptor(result, result.getExecutionConsole().getComponent(), environment.getRunProfile().getName()));
  }
}
