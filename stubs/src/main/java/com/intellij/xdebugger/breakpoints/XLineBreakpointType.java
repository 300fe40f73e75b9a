// Stand-in for the IDE debugger's XLineBreakpointType: breakpoints on lines of files.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

public abstract class XLineBreakpointType<P extends XBreakpointProperties> extends XBreakpointType<XLineBreakpoint<P>, P> {
  protected XLineBreakpointType(String id, String title) {
    super(id, title);
  }

  public boolean canPutAt(VirtualFile file, int line, Project project) {
    return false;
  }

  public XDebuggerEditorsProvider getEditorsProvider() {
    return null;
  }

  @Override
  public String getDisplayText(XLineBreakpoint<P> breakpoint) {
    return breakpoint.getFileUrl() + ":" + (breakpoint.getLine() + 1);
  }
}
