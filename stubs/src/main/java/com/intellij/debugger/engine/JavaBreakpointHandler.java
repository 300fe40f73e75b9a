// Stand-in for the IDE Java debugger's JavaBreakpointHandler: turns XBreakpoints of one type into Java breakpoints.
package com.intellij.debugger.engine;

import com.intellij.debugger.ui.breakpoints.Breakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

public class JavaBreakpointHandler {
  protected final DebugProcessImpl myProcess;
  private final Class<? extends XBreakpointType> myBreakpointTypeClass;

  public JavaBreakpointHandler(Class<? extends XBreakpointType> breakpointTypeClass, DebugProcessImpl process) {
    myBreakpointTypeClass = breakpointTypeClass;
    myProcess = process;
  }

  public Class<? extends XBreakpointType> getBreakpointTypeClass() {
    return myBreakpointTypeClass;
  }

  protected Breakpoint createJavaBreakpoint(XBreakpoint xBreakpoint) {
    return null;
  }

  /**
   * Each call makes a fresh Java breakpoint; the IDE reuses the one kept on the XBreakpoint.
   */
  public void registerBreakpoint(XBreakpoint breakpoint) {
    Breakpoint<?> javaBreakpoint = createJavaBreakpoint(breakpoint);
    if (javaBreakpoint != null) {
      javaBreakpoint.createRequest(myProcess);
    }
  }
}
