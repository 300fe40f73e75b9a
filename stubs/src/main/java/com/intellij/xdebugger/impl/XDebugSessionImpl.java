// Stand-in for the IDE debugger's XDebugSessionImpl: runs one debug process, tracks its pause state and
// hands the project's breakpoints to the process's handlers.
package com.intellij.xdebugger.impl;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.SuspendPolicy;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointListener;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebugSessionImpl implements XDebugSession {
  private final ExecutionEnvironment environment;
  private final XDebuggerManager manager;
  private final List<XDebugSessionListener> listeners = new CopyOnWriteArrayList<>();
  private final List<String> errors = new CopyOnWriteArrayList<>();
  private final Set<XBreakpoint<?>> verifiedBreakpoints = ConcurrentHashMap.newKeySet();
  private final Disposable disposable = Disposer.newDisposable("debug session");
  private final RunnerLayoutUiImpl ui = new RunnerLayoutUiImpl();
  private XDebugProcess process;
  private ExecutionConsole console;
  private volatile XSuspendContext suspendContext;
  private volatile XStackFrame currentStackFrame;
  private volatile boolean stopped;
  private volatile boolean pauseActionSupported;

  public XDebugSessionImpl(ExecutionEnvironment environment, XDebuggerManager manager) {
    this.environment = environment;
    this.manager = manager;
  }

  /** Takes the process, creates its console and tab contents and lets it initialize (it then asks for the breakpoints). */
  public void init(XDebugProcess process) {
    this.process = process;
    manager.sessionStarted(this);
    console = process.createConsole();
    process.createTabLayouter().registerAdditionalContent(ui);
    process.sessionInitialized();
  }

  @Override
  public Project getProject() {
    return environment.getProject();
  }

  @Override
  public XDebugProcess getDebugProcess() {
    return process;
  }

  @Override
  public String getSessionName() {
    return environment.getRunProfile().getName();
  }

  @Override
  public RunProfile getRunProfile() {
    return environment.getRunProfile();
  }

  @Override
  public ConsoleView getConsoleView() {
    return console instanceof ConsoleView ? (ConsoleView)console : null;
  }

  public ExecutionConsole getConsole() {
    return console;
  }

  /** The session's tab: the contents its process registered. */
  public RunnerLayoutUiImpl getUI() {
    return ui;
  }

  @Override
  public boolean isSuspended() {
    return suspendContext != null;
  }

  @Override
  public boolean isStopped() {
    return stopped;
  }

  public boolean isPauseActionSupported() {
    return pauseActionSupported;
  }

  @Override
  public XSuspendContext getSuspendContext() {
    return suspendContext;
  }

  @Override
  public XStackFrame getCurrentStackFrame() {
    return currentStackFrame;
  }

  @Override
  public void setCurrentStackFrame(XStackFrame frame) {
    currentStackFrame = frame;
    listeners.forEach(XDebugSessionListener::stackFrameChanged);
  }

  @Override
  public void setPauseActionSupported(boolean isSupported) {
    pauseActionSupported = isSupported;
  }

  @Override
  public void addSessionListener(XDebugSessionListener listener) {
    listeners.add(listener);
  }

  /**
   * Does nothing in this stub, so no listener hears of it; the platform session has its views
   * rebuilt.
   */
  @Override
  public void rebuildViews() {
  }

  @Override
  public void positionReached(XSuspendContext context) {
    suspendContext = context;
    XExecutionStack stack = context.getActiveExecutionStack();
    currentStackFrame = stack == null ? null : stack.getTopFrame();
    listeners.forEach(XDebugSessionListener::sessionPaused);
  }

  @Override
  public boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext context) {
    // Only the evaluated log expression is printed here; the platform session also logs the hit
    // message and the stack when the breakpoint asks for them.
    if (evaluatedLogExpression != null && getConsoleView() != null) {
      getConsoleView().print(evaluatedLogExpression + "\n", ConsoleViewContentType.NORMAL_OUTPUT);
    }
    if (breakpoint.getSuspendPolicy() == SuspendPolicy.NONE) {
      return false;
    }
    positionReached(context);
    return true;
  }

  @Override
  public void setBreakpointVerified(XBreakpoint<?> breakpoint) {
    verifiedBreakpoints.add(breakpoint);
  }

  public boolean isBreakpointVerified(XBreakpoint<?> breakpoint) {
    return verifiedBreakpoints.contains(breakpoint);
  }

  @Override
  public void reportError(String message) {
    // Errors are kept in a list and printed to standard error in this stub, whereas the platform
    // session shows them to the user as a notification.
    errors.add(message);
    System.err.println("Debug session error: " + message);
  }

  public List<String> getErrors() {
    return errors;
  }

  private XSuspendContext resumed() {
    XSuspendContext context = suspendContext;
    if (context == null) {
      return null;
    }
    listeners.forEach(XDebugSessionListener::beforeSessionResume);
    suspendContext = null;
    currentStackFrame = null;
    listeners.forEach(XDebugSessionListener::sessionResumed);
    return context;
  }

  @Override
  public void stepOver(boolean ignoreBreakpoints) {
    // The ignoreBreakpoints flag is ignored here; the platform session turns breakpoints off for
    // the step when it is true.
    XSuspendContext context = resumed();
    if (context != null) process.startStepOver(context);
  }

  @Override
  public void stepInto() {
    XSuspendContext context = resumed();
    if (context != null) process.startStepInto(context);
  }

  @Override
  public <V extends com.intellij.xdebugger.stepping.XSmartStepIntoVariant> void smartStepInto(com.intellij.xdebugger.stepping.XSmartStepIntoHandler<V> handler, V variant) {
    XSuspendContext context = resumed();
    if (context != null) handler.startStepInto(variant, context);
  }

  @Override
  public void stepOut() {
    XSuspendContext context = resumed();
    if (context != null) process.startStepOut(context);
  }

  public void runToPosition(XSourcePosition position) {
    XSuspendContext context = resumed();
    if (context != null) process.runToPosition(position, context);
  }

  @Override
  public void resume() {
    XSuspendContext context = resumed();
    if (context != null) process.resume(context);
  }

  @Override
  public void pause() {
    process.startPausing();
  }

  @Override
  public void stop() {
    if (stopped) {
      return;
    }
    stopped = true;
    process.stopAsync();
    Disposer.dispose(disposable);
    listeners.forEach(XDebugSessionListener::sessionStopped);
    manager.sessionStopped(this);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void initBreakpoints() {
    for (XBreakpointHandler handler : process.getBreakpointHandlers()) {
      XBreakpointType type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(handler.getBreakpointTypeClass());
      if (type == null) {
        continue;
      }
      for (Object breakpoint : manager.getBreakpointManager().getBreakpoints(type)) {
        if (((XBreakpoint<?>)breakpoint).isEnabled()) {
          handler.registerBreakpoint((XBreakpoint<?>)breakpoint);
        }
      }
      manager.getBreakpointManager().addBreakpointListener(type, new XBreakpointListener() {
        @Override
        public void breakpointAdded(XBreakpoint breakpoint) {
          if (breakpoint.isEnabled()) handler.registerBreakpoint(breakpoint);
        }

        @Override
        public void breakpointRemoved(XBreakpoint breakpoint) {
          handler.unregisterBreakpoint(breakpoint, false);
        }

        @Override
        public void breakpointChanged(XBreakpoint breakpoint) {
          handler.unregisterBreakpoint(breakpoint, false);
          if (breakpoint.isEnabled()) handler.registerBreakpoint(breakpoint);
        }
      }, disposable);
    }
  }
}
