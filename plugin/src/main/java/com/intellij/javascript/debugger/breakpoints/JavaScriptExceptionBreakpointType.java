package com.intellij.javascript.debugger.breakpoints;

import com.intellij.icons.AllIcons;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines the JavaScript exception breakpoint type, whose breakpoints are not tied to a line and
 * carry an optional exception name in JavaScriptExceptionBreakpointProperties. A null name is
 * shown as "Any exception". Users add named breakpoints through an input dialog, and the new
 * breakpoint is registered inside a write action. The type also supplies the properties panel and
 * the exception breakpoint icons.
 */
public class JavaScriptExceptionBreakpointType extends XBreakpointType<XBreakpoint<JavaScriptExceptionBreakpointProperties>, JavaScriptExceptionBreakpointProperties> {
  public JavaScriptExceptionBreakpointType() {
    super("javascript-exception", JSDebuggerBundle.message("javascript.exception.breakpoints.title"));
  }

  @Override
  public String getDisplayText(XBreakpoint<JavaScriptExceptionBreakpointProperties> breakpoint) {
    String name = breakpoint.getProperties().getExceptionName();
    // A null exception name reads as "Any exception" in the breakpoint list.
    return name != null ? name : "Any exception";
  }

  @Override
  public JavaScriptExceptionBreakpointProperties createProperties() {
    return new JavaScriptExceptionBreakpointProperties();
  }

  @Override
  public boolean isAddBreakpointButtonVisible() {
    // Showing the add button in the breakpoints dialog is what lets users reach addBreakpoint.
    return true;
  }

  @Override
  public XBreakpoint<JavaScriptExceptionBreakpointProperties> addBreakpoint(Project project, JComponent parentComponent) {
    // Cancelling the dialog yields null and no breakpoint is created; otherwise the entered text
    // is used as the exception name without further checks.
    String name = Messages.showInputDialog(project, "Enter exception name: ", "Add Exception Breakpoint", null);
    if (name == null) {
      return null;
    }
    else {
      // Adding a breakpoint changes the breakpoint manager's state, so it runs under write access;
      // the finally block releases the token even when addBreakpoint throws.
      AccessToken token = WriteAction.start();
      try {
        return XDebuggerManager.getInstance(project).getBreakpointManager().addBreakpoint(this, new JavaScriptExceptionBreakpointProperties(name));
      }
      finally {
        token.finish();
      }
    }
  }

  @Override
  public XBreakpoint<JavaScriptExceptionBreakpointProperties> createDefaultBreakpoint(@NotNull XBreakpointType.XBreakpointCreator<JavaScriptExceptionBreakpointProperties> creator) {
    // The default breakpoint is built from properties made with the no-argument constructor, like
    // those from createProperties.
    return creator.createBreakpoint(new JavaScriptExceptionBreakpointProperties());
  }

  @Nullable
  @Override
  public XBreakpointCustomPropertiesPanel<XBreakpoint<JavaScriptExceptionBreakpointProperties>> createCustomPropertiesPanel() {
    return new JavaScriptExceptionBreakpointPropertiesPanel();
  }

  @NotNull
  @Override
  public Icon getEnabledIcon() {
    return AllIcons.Debugger.Db_exception_breakpoint;
  }

  @NotNull
  @Override
  public Icon getDisabledIcon() {
    return AllIcons.Debugger.Db_disabled_exception_breakpoint;
  }

  @NotNull
  @Override
  public Icon getInactiveDependentIcon() {
    return AllIcons.Debugger.Db_dep_exception_breakpoint;
  }
}
