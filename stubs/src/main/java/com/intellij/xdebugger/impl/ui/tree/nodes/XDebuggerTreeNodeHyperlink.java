// Stand-in for the IDE debugger's XDebuggerTreeNodeHyperlink: a link shown after a node's value.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import java.awt.event.MouseEvent;

public abstract class XDebuggerTreeNodeHyperlink {
  private final String linkText;

  protected XDebuggerTreeNodeHyperlink(String linkText) {
    this.linkText = linkText;
  }

  public String getLinkText() {
    return linkText;
  }

  public abstract void onClick(MouseEvent event);
}
