// Stand-in for the IDE debugger's line breakpoint implementation: a file URL and a 0-based line.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

public class XLineBreakpointImpl<P extends XBreakpointProperties> extends XBreakpointBase<P> implements XLineBreakpoint<P> {
  private final String fileUrl;
  private volatile int line;

  public XLineBreakpointImpl(XLineBreakpointType<P> type, P properties, XBreakpointManager manager, String fileUrl, int line) {
    super(type, properties, manager);
    this.fileUrl = fileUrl;
    this.line = line;
  }

  @Override
  public int getLine() {
    return line;
  }

  /** Moves the breakpoint to another line, as editing the document above it does. */
  public void setLine(int line) {
    this.line = line;
    manager.fire(this, 2);
  }

  @Override
  public String getFileUrl() {
    return fileUrl;
  }

  @Override
  public XSourcePosition getSourcePosition() {
    String path = fileUrl.startsWith("file://") ? fileUrl.substring("file://".length()) : fileUrl;
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    return XDebuggerUtil.getInstance().createPosition(file, line);
  }
}
