// Stand-in for the IDE platform's XValue: a value shown in the Variables view.
package com.intellij.xdebugger.frame;

public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(XValueNode node, XValuePlace place);

  public String getEvaluationExpression() {
    return null;
  }
}
