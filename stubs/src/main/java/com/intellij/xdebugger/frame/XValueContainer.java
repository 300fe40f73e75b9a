// Stand-in for the IDE platform's XValueContainer: something with child values.
package com.intellij.xdebugger.frame;

public abstract class XValueContainer {
  public void computeChildren(XCompositeNode node) {
    node.addChildren(XValueChildrenList.EMPTY, true);
  }
}
