// Stand-in for the IDE debugger's XDebuggerTreeNode: a node of a debugger tree with its rendered text.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleColoredText;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class XDebuggerTreeNode implements TreeNode {
  protected final XDebuggerTree myTree;
  private final XDebuggerTreeNode parent;
  protected SimpleColoredText myText = new SimpleColoredText();
  private XDebuggerTreeNodeHyperlink link;

  protected XDebuggerTreeNode(XDebuggerTree tree, XDebuggerTreeNode parent) {
    myTree = tree;
    this.parent = parent;
  }

  public XDebuggerTree getTree() {
    return myTree;
  }

  public SimpleColoredText getText() {
    return myText;
  }

  public XDebuggerTreeNodeHyperlink getLink() {
    return link;
  }

  public void setLink(XDebuggerTreeNodeHyperlink link) {
    this.link = link;
  }

  public abstract List<? extends TreeNode> getChildren();

  public TreePath getPath() {
    List<Object> path = new ArrayList<>();
    for (XDebuggerTreeNode node = this; node != null; node = node.parent) {
      path.add(0, node);
    }
    return new TreePath(path.toArray());
  }

  @Override
  public TreeNode getParent() {
    return parent;
  }

  @Override
  public TreeNode getChildAt(int childIndex) {
    return getChildren().get(childIndex);
  }

  @Override
  public int getChildCount() {
    return getChildren().size();
  }

  @Override
  public int getIndex(TreeNode node) {
    return getChildren().indexOf(node);
  }

  @Override
  public boolean getAllowsChildren() {
    return true;
  }

  /**
   * Here a node is a leaf whenever it has no children right now; the platform's node keeps a leaf
   * flag set when it is built, so a value whose children are still loading is not a leaf there.
   */
  @Override
  public boolean isLeaf() {
    return getChildren().isEmpty();
  }

  @Override
  public Enumeration<? extends TreeNode> children() {
    return Collections.enumeration(getChildren());
  }

  @Override
  public String toString() {
    return myText.toString();
  }
}
