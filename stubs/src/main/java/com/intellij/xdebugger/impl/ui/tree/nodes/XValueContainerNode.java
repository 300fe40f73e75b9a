// Stand-in for the IDE debugger's XValueContainerNode: a node whose children come from an XValueContainer.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class XValueContainerNode<ValueContainer extends XValueContainer> extends XDebuggerTreeNode implements XCompositeNode {
  protected final ValueContainer myValueContainer;
  private final List<XDebuggerTreeNode> children = new CopyOnWriteArrayList<>();
  private volatile boolean computing;

  protected XValueContainerNode(XDebuggerTree tree, XDebuggerTreeNode parent, ValueContainer valueContainer) {
    super(tree, parent);
    myValueContainer = valueContainer;
  }

  public ValueContainer getValueContainer() {
    return myValueContainer;
  }

  /** Asks the container for (more) children; they arrive through addChildren. */
  public void startComputingChildren() {
    if (computing) return;
    computing = true;
    myValueContainer.computeChildren(this);
  }

  /** Children are computed when first asked for; they arrive through addChildren. */
  @Override
  public List<? extends TreeNode> getChildren() {
    startComputingChildren();
    return children;
  }

  /** Children are inserted on the Swing thread, and the tree model tells its listeners. */
  @Override
  public void addChildren(XValueChildrenList list, boolean last) {
    SwingUtilities.invokeLater(() -> {
      children.removeIf(child -> child instanceof MessageTreeNode && ((MessageTreeNode)child).isEllipsis());
      int start = children.size();
      for (int i = 0; i < list.size(); i++) {
        children.add(new XValueNodeImpl(myTree, this, list.getName(i), list.getValue(i)));
      }
      if (!last) {
        children.add(new MessageTreeNode(myTree, this, "...", true));
        computing = false;
      }
      int[] indices = new int[children.size() - start];
      for (int i = 0; i < indices.length; i++) indices[i] = start + i;
      if (indices.length > 0) myTree.getTreeModel().nodesWereInserted(this, indices);
    });
  }

  @Override
  public void setErrorMessage(String errorMessage) {
    SwingUtilities.invokeLater(() -> {
      children.add(new MessageTreeNode(myTree, this, errorMessage, false));
      myTree.getTreeModel().nodesWereInserted(this, new int[]{children.size() - 1});
    });
  }
}
