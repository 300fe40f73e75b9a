package com.intellij.javascript.trace.execution;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.trace.execution.session.TraceSessionImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

/**
 * Starts a trace: the session (which starts the trace server), the console showing the server's output, and
 * the process handler's output pumping that makes the session connect.
 */
public class TraceProfileState implements RunProfileState {
  private final Project myProject;
  private final ExecutionEnvironment myEnvironment;

  public TraceProfileState(Project project, ExecutionEnvironment environment) {
    myProject = project;
    myEnvironment = environment;
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    TraceRunConfiguration configuration = (TraceRunConfiguration)myEnvironment.getRunProfile();
    final TraceSessionImpl session = new TraceSessionImpl(configuration, myProject);
    ProcessHandler processHandler = session.getProcessHandler();
    ConsoleView console = new ConsoleViewImpl(myProject, true);
    console.attachToProcess(processHandler);
    Disposer.register(console, session);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        Disposer.dispose(session);
      }
    });
    processHandler.startNotify();
    return new DefaultExecutionResult(console, processHandler);
  }
}
