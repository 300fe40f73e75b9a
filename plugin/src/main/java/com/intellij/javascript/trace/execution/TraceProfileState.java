/*
 * Runs a trace configuration. It creates the trace session and its process handler, attaches a
 * console, and builds the trace panel on the event dispatch thread. It then publishes the panel on
 * the handler and starts output notification. The panel and session are disposed along with the
 * console, and the session is also disposed when the process terminates. The returned execution
 * console shows the panel and the console as two tabs.
 */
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
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.javascript.trace.execution.session.TraceSessionImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Starts a trace: the session (which starts the trace server), the trace panel (on the process handler under
 * TraceContext.KEY), the console showing the server's output, and the process handler's output pumping that
 * makes the session connect.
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
    // The run profile is cast to TraceRunConfiguration, so this state works only for trace
    // configurations.
    TraceRunConfiguration configuration = (TraceRunConfiguration)myEnvironment.getRunProfile();
    final TraceSessionImpl session = new TraceSessionImpl(configuration, myProject);
    ProcessHandler processHandler = session.getProcessHandler();
    ConsoleView console = new ConsoleViewImpl(myProject, true);
    // The console is attached before startNotify, so it receives the handler's output from the
    // start.
    console.attachToProcess(processHandler);
    // A one-element array lets the lambda on the event dispatch thread hand the panel back to this
    // method.
    TracePanel[] panel = new TracePanel[1];
    // invokeAndWait blocks until the panel is built and initialized, so it exists before it is
    // stored or registered below.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      panel[0] = new TracePanel(configuration, myEnvironment, session, new TraceConsoleProperties(myProject), console);
      panel[0].initUI();
    });
    // ExpressionEvaluator looks up this key on running process handlers to find the trace session.
    processHandler.putUserData(TraceContext.KEY, panel[0]);
    // Both the panel and the session are children of the console, so disposing the console, as
    // TraceExecutionConsole.dispose does, disposes them too.
    Disposer.register(console, panel[0]);
    Disposer.register(console, session);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        // Process termination disposes the session even while the console is still open.
        Disposer.dispose(session);
      }
    });
    processHandler.startNotify();
    return new DefaultExecutionResult(new TraceExecutionConsole(panel[0], console), processHandler);
  }

  /**
   * The run tab: the trace panel, and the server's output beside it.
   */
  private static class TraceExecutionConsole implements ExecutionConsole {
    /**
     * The tabbed pane puts the trace panel first and the console output second.
     */
    private final JTabbedPane myComponent = new JTabbedPane();
    private final ConsoleView myConsole;

    TraceExecutionConsole(TracePanel panel, ConsoleView console) {
      myConsole = console;
      myComponent.addTab("Trace", panel);
      myComponent.addTab("Console", console.getComponent());
    }

    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @Override
    public void dispose() {
      // Disposing the console cascades to the panel and session registered under it in execute.
      Disposer.dispose(myConsole);
    }
  }
}
