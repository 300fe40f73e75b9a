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

  void stepOut();

  void resume();

  void pause();

  void stop();
}
