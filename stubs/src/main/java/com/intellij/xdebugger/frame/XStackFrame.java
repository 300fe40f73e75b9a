// Stand-in for the IDE platform's XStackFrame.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

public abstract class XStackFrame extends XValueContainer {
  public Object getEqualityObject() {
    return null;
  }

  public XDebuggerEvaluator getEvaluator() {
    return null;
  }

  public XSourcePosition getSourcePosition() {
    return null;
  }
}
