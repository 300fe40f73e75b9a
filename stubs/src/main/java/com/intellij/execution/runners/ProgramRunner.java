// Stand-in for the IDE platform's ProgramRunner.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;

public interface ProgramRunner<S> {
  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);
}
