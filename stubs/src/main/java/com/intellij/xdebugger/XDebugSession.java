// Stand-in for the IDE debugger's XDebugSession.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;

public interface XDebugSession {
  XDebugProcess getDebugProcess();

  Project getProject();

  boolean isStopped();

  void rebuildViews();
}
