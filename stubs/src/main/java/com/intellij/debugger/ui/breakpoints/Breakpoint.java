// Stand-in for the IDE Java debugger's Breakpoint: an XBreakpoint that makes JDI requests in a debug process.
package com.intellij.debugger.ui.breakpoints;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;

public abstract class Breakpoint<P> implements ClassPrepareRequestor {
  protected final Project myProject;
  protected final XBreakpoint<?> myXBreakpoint;

  protected Breakpoint(Project project, XBreakpoint<?> xBreakpoint) {
    myProject = project;
    myXBreakpoint = xBreakpoint;
  }

  public abstract void createRequest(DebugProcessImpl process);
}
