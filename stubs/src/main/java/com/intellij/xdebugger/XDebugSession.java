// Stand-in for the IDE platform's XDebugSession: one running debug session.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

public interface XDebugSession {
  Project getProject();

  XDebugProcess getDebugProcess();

  String getSessionName();

  boolean isSuspended();

  boolean isStopped();

  XSuspendContext getSuspendContext();

  XStackFrame getCurrentStackFrame();

  void setCurrentStackFrame(XStackFrame frame);

  void setPauseActionSupported(boolean isSupported);

  void addSessionListener(XDebugSessionListener listener);

  void rebuildViews();

  void positionReached(XSuspendContext suspendContext);

  void reportError(String message);

  void stepOver(boolean ignoreBreakpoints);

  void stepInto();

  void runToPosition(XSourcePosition position);

  /** Steps into the chosen call of the current line through the handler. */
  <V extends com.intellij.xdebugger.stepping.XSmartStepIntoVariant> void smartStepInto(com.intellij.xdebugger.stepping.XSmartStepIntoHandler<V> handler, V variant);

  void stepOut();

  void resume();

  void pause();

  void stop();

  com.intellij.execution.configurations.RunProfile getRunProfile();

  com.intellij.execution.ui.ConsoleView getConsoleView();

  void setBreakpointVerified(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint);

  /** Stops at the breakpoint (true) unless its suspend policy says otherwise; a log message is printed first. */
  boolean breakpointReached(com.intellij.xdebugger.breakpoints.XBreakpoint<?> breakpoint, String evaluatedLogExpression,
                            com.intellij.xdebugger.frame.XSuspendContext suspendContext);

  /** Registers the project's breakpoints with the process's breakpoint handlers. */
  void initBreakpoints();
}
