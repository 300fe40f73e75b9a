// Stand-in for the IDE debugger's XBreakpoint.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;

import com.intellij.xdebugger.XSourcePosition;

public interface XBreakpoint<P extends XBreakpointProperties> {
  P getProperties();

  XBreakpointType<?, P> getType();

  boolean isEnabled();

  void setEnabled(boolean enabled);

  XSourcePosition getSourcePosition();

  /**
   * Stub-only defaults; the platform declares these methods abstract.
   */
  default XExpression getConditionExpression() {
    return null;
  }

  default XExpression getLogExpressionObject() {
    return null;
  }

  default SuspendPolicy getSuspendPolicy() {
    return SuspendPolicy.ALL;
  }
}
