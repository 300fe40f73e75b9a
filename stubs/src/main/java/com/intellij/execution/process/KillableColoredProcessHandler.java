// Stand-in for the IDE platform's KillableColoredProcessHandler.
package com.intellij.execution.process;

public class KillableColoredProcessHandler extends OSProcessHandler {
  public KillableColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }
}
