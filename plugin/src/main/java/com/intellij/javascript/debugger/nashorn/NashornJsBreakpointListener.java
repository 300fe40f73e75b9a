/*
 * Copies JavaScript line breakpoints into the Java debugger, so a Java debug session running
 * Nashorn scripts stops on them. When the project service is created, it first registers every
 * existing breakpoint of the JavaScript type. It then listens for breakpoints added later, for as
 * long as the project is open. If the JavaScript breakpoint type is not registered, it does
 * nothing.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.DebuggerManagerEx;
import com.intellij.debugger.ui.breakpoints.BreakpointManager;
import com.intellij.debugger.ui.breakpoints.LineBreakpoint;
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointAdapter;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import org.jetbrains.annotations.NotNull;

final class NashornJsBreakpointListener {
  NashornJsBreakpointListener(Project project) {
    final JavaScriptBreakpointType type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType.class);
    if (type == null) {
      return;
    }

    XBreakpointManager breakpointManager = XDebuggerManager.getInstance(project).getBreakpointManager();
    // Existing breakpoints are replayed before the listener is attached, because the listener only
    // sees additions made after this point.
    for (XLineBreakpoint<XBreakpointProperties> breakpoint : breakpointManager.getBreakpoints(type)) {
      onBreakpointAdded(breakpoint, project);
    }

    breakpointManager.addBreakpointListener(type, new XBreakpointAdapter<XLineBreakpoint<XBreakpointProperties>>() {
      @Override
      public void breakpointAdded(@NotNull XLineBreakpoint breakpoint) {
        onBreakpointAdded(breakpoint, project);
      }
    }, project);
  }

  public static NashornJsBreakpointListener getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NashornJsBreakpointListener.class);
  }

  /**
   * Wraps the breakpoint as a Java line breakpoint and adds it to the Java debugger's manager.
   * LineBreakpoint.create may return null, in which case the breakpoint is skipped.
   */
  private static void onBreakpointAdded(XLineBreakpoint xBreakpoint, Project project) {
    BreakpointManager breakpointManager = DebuggerManagerEx.getInstanceEx(project).getBreakpointManager();
    LineBreakpoint breakpoint = LineBreakpoint.create(project, xBreakpoint);
    if (breakpoint != null) {
      breakpointManager.addBreakpoint(breakpoint);
    }
  }
}
