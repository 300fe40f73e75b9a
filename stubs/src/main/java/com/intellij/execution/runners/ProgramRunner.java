// Stand-in for the IDE platform's ProgramRunner.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;

public interface ProgramRunner<S> {
  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  com.intellij.openapi.extensions.ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP = com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.programRunner");

  void execute(ExecutionEnvironment environment) throws com.intellij.execution.ExecutionException;

  /** The registered runner that can run the profile with the executor, else the platform's default one when it can. */
  static ProgramRunner<?> getRunner(String executorId, com.intellij.execution.configurations.RunProfile profile) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
      if (runner.canRun(executorId, profile)) return runner;
    }
    ProgramRunner<?> runner = new DefaultProgramRunner();
    return runner.canRun(executorId, profile) ? runner : null;
  }
}
