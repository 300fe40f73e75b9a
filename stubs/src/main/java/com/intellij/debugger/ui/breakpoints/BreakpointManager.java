// Stand-in for the IDE Java debugger's BreakpointManager: the project's Java breakpoints.
package com.intellij.debugger.ui.breakpoints;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BreakpointManager {
  private final List<Breakpoint<?>> breakpoints = new CopyOnWriteArrayList<>();

  public void addBreakpoint(Breakpoint<?> breakpoint) {
    breakpoints.add(breakpoint);
  }

  public List<Breakpoint<?>> getBreakpoints() {
    return breakpoints;
  }
}
