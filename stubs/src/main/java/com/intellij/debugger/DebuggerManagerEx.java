// Stand-in for the IDE Java debugger's DebuggerManagerEx: one Java breakpoint manager per project.
package com.intellij.debugger;

import com.intellij.debugger.ui.breakpoints.BreakpointManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public final class DebuggerManagerEx {
  private static final Key<DebuggerManagerEx> KEY = Key.create("DebuggerManagerEx");
  private final BreakpointManager breakpointManager = new BreakpointManager();

  public static synchronized DebuggerManagerEx getInstanceEx(Project project) {
    DebuggerManagerEx manager = KEY.get(project);
    if (manager == null) {
      manager = new DebuggerManagerEx();
      KEY.set(project, manager);
    }
    return manager;
  }

  public BreakpointManager getBreakpointManager() {
    return breakpointManager;
  }
}
