// Stand-in for the IDE platform's XDebugProcess: the debugger behind one session.
package com.intellij.xdebugger;

import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.intellij.xdebugger.ui.XDebugTabLayouter;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(XDebugSession session) {
    mySession = session;
  }

  public final XDebugSession getSession() {
    return mySession;
  }

  public abstract XDebuggerEditorsProvider getEditorsProvider();

  public XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return null;
  }

  public void sessionInitialized() {
  }

  public void startPausing() {
  }

  public void startStepOver(XSuspendContext context) {
  }

  public void startStepInto(XSuspendContext context) {
  }

  public void startStepOut(XSuspendContext context) {
  }

  public void resume(XSuspendContext context) {
  }

  public void runToPosition(XSourcePosition position, XSuspendContext context) {
  }

  public void stop() {
  }

  public Promise<Object> stopAsync() {
    stop();
    return Promises.resolvedPromise(null);
  }

  public XDebuggerEvaluator getEvaluator() {
    XStackFrame frame = mySession.getCurrentStackFrame();
    return frame == null ? null : frame.getEvaluator();
  }

  public boolean checkCanPerformCommands() {
    return true;
  }

  public XDebugTabLayouter createTabLayouter() {
    return new XDebugTabLayouter();
  }

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }

  /**
   * Null here; the platform's getProcessHandler falls back to a default debug process handler
   * instead of returning null.
   */
  public com.intellij.execution.process.ProcessHandler getProcessHandler() {
    return null;
  }

  public com.intellij.execution.ui.ExecutionConsole createConsole() {
    return com.intellij.execution.filters.TextConsoleBuilderFactory.getInstance().createBuilder(getSession().getProject()).getConsole();
  }

  public void registerAdditionalActions(com.intellij.openapi.actionSystem.DefaultActionGroup leftToolbar,
                                        com.intellij.openapi.actionSystem.DefaultActionGroup topToolbar,
                                        com.intellij.openapi.actionSystem.DefaultActionGroup settings) {
  }
}
