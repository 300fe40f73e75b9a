// Stand-in for the IDE debugger's breakpoint implementation: type, properties, enabled state and the
// presentation set through the breakpoint manager.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;

import javax.swing.Icon;

public class XBreakpointBase<P extends XBreakpointProperties> implements XBreakpoint<P> {
  private final XBreakpointType<?, P> type;
  private final P properties;
  protected final XBreakpointManager manager;
  private volatile boolean enabled = true;
  private volatile Icon icon;
  private volatile String errorMessage;

  public XBreakpointBase(XBreakpointType<?, P> type, P properties, XBreakpointManager manager) {
    this.type = type;
    this.properties = properties;
    this.manager = manager;
  }

  @Override
  public P getProperties() {
    return properties;
  }

  @Override
  public XBreakpointType<?, P> getType() {
    return type;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      manager.fire(this, 2);
    }
  }

  @Override
  public XSourcePosition getSourcePosition() {
    // Always null in this stub, whereas the platform breakpoint asks its type for the position.
    return null;
  }

  public void setPresentation(Icon icon, String errorMessage) {
    this.icon = icon;
    this.errorMessage = errorMessage;
  }

  /** The icon set through updateBreakpointPresentation, or null for the type's own. */
  public Icon getIcon() {
    return icon;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  private volatile com.intellij.xdebugger.XExpression condition;
  private volatile com.intellij.xdebugger.XExpression logExpression;

  @Override
  public com.intellij.xdebugger.XExpression getConditionExpression() {
    return condition;
  }

  public void setCondition(String condition) {
    this.condition = com.intellij.xdebugger.XExpression.fromText(condition);
    manager.fire(this, 2);
  }

  @Override
  public com.intellij.xdebugger.XExpression getLogExpressionObject() {
    return logExpression;
  }

  public void setLogExpression(String expression) {
    logExpression = com.intellij.xdebugger.XExpression.fromText(expression);
    manager.fire(this, 2);
  }
}
