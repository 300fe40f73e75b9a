// Stand-in for the IDE debugger's MessageTreeNode: a message node (an error, or the "more" ellipsis).
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.tree.TreeNode;
import java.util.List;

public class MessageTreeNode extends XDebuggerTreeNode {
  private final boolean ellipsis;

  public MessageTreeNode(XDebuggerTree tree, XDebuggerTreeNode parent, String message, boolean ellipsis) {
    super(tree, parent);
    this.ellipsis = ellipsis;
    myText.append(message, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public boolean isEllipsis() {
    return ellipsis;
  }

  @Override
  public List<? extends TreeNode> getChildren() {
    return List.of();
  }
}
