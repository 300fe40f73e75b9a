/*
 * Toggles the enabled state of the project's default JavaScript exception breakpoint from a
 * toolbar action. update() disables the action when no such breakpoint exists and shows the
 * enabled or disabled exception icon to match the breakpoint's state. Both update() and
 * actionPerformed() look the breakpoint up again on each call instead of keeping a reference.
 */
package com.intellij.javascript.debugger.actions;

import com.intellij.icons.AllIcons;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties;
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

import org.jetbrains.annotations.Nullable;

/**
 * Debugger toolbar action: switches breaking on any exception, the default JavaScript exception
 * breakpoint, on and off.
 */
public class ToggleExceptionBreakpointAction extends AnAction {
  public ToggleExceptionBreakpointAction() {
    // The text comes from the bundle key, and the enabled icon stays in place only until the first
    // update() replaces it.
    super(JSDebuggerBundle.message("action.toggle.exception.breakpoint"), null, AllIcons.Debugger.Db_exception_breakpoint);
  }

  @Nullable
  private static XBreakpoint<JavaScriptExceptionBreakpointProperties> getDefaultBreakpoint(@Nullable Project project) {
    // The type is looked up among the registered breakpoint type extensions. With no such type, or
    // no project, there is nothing to toggle.
    JavaScriptExceptionBreakpointType type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptExceptionBreakpointType.class);
    if (project == null || type == null) {
      return null;
    }
    // Returns the first default breakpoint of the type, or null when the manager has none.
    for (XBreakpoint<JavaScriptExceptionBreakpointProperties> breakpoint : XDebuggerManager.getInstance(project).getBreakpointManager().getDefaultBreakpoints(type)) {
      return breakpoint;
    }
    return null;
  }

  @Override
  public void update(AnActionEvent e) {
    XBreakpoint<JavaScriptExceptionBreakpointProperties> breakpoint = getDefaultBreakpoint(e.getProject());
    e.getPresentation().setEnabled(breakpoint != null);
    e.getPresentation().setIcon(breakpoint != null && breakpoint.isEnabled() ? AllIcons.Debugger.Db_exception_breakpoint
                                                                             : AllIcons.Debugger.Db_disabled_exception_breakpoint);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    XBreakpoint<JavaScriptExceptionBreakpointProperties> breakpoint = getDefaultBreakpoint(e.getProject());
    if (breakpoint != null) {
      // Only the enabled flag changes; the next update() switches the icon to match.
      breakpoint.setEnabled(!breakpoint.isEnabled());
    }
  }
}
