// Stand-in for the IDE debugger's XBreakpointType: a kind of breakpoint, registered as
// com.intellij.xdebugger.breakpointType.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  public static final ExtensionPointName<XBreakpointType<?, ?>> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

  private final String id;
  private final String title;

  protected XBreakpointType(String id, String title) {
    this.id = id;
    this.title = title;
  }

  public final String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public P createProperties() {
    return null;
  }

  public abstract String getDisplayText(B breakpoint);

  public boolean isAddBreakpointButtonVisible() {
    return false;
  }

  public B addBreakpoint(Project project, JComponent parentComponent) {
    return null;
  }

  public B createDefaultBreakpoint(XBreakpointCreator<P> creator) {
    return null;
  }

  public XBreakpointCustomPropertiesPanel<B> createCustomPropertiesPanel() {
    return null;
  }

  /**
   * This stub gives null, while the platform type falls back to its standard breakpoint icons for
   * this method and getDisabledIcon.
   */
  public Icon getEnabledIcon() {
    return null;
  }

  public Icon getDisabledIcon() {
    return null;
  }

  public Icon getInactiveDependentIcon() {
    return null;
  }

  public List<? extends AnAction> getAdditionalPopupMenuActions(B breakpoint, XDebugSession currentSession) {
    return List.of();
  }

  public List<XBreakpointGroupingRule<B, ?>> getGroupingRules() {
    return List.of();
  }

  public String getBreakpointsDialogHelpTopic() {
    return null;
  }

  public interface XBreakpointCreator<P extends XBreakpointProperties> {
    XBreakpoint<P> createBreakpoint(P properties);
  }
}
