// Stand-in for the IDE platform's ProcessTerminatedListener.
package com.intellij.execution.process;

public final class ProcessTerminatedListener {
  /** Prints the exit code when the process ends. */
  public static void attach(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        processHandler.removeProcessListener(this);
        processHandler.notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
      }
    });
  }
}
