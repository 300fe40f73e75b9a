// Stand-in for the IDE debugger's XValueNodeImpl: a value node that renders its name and value when computed.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.Icon;

public class XValueNodeImpl extends XValueContainerNode<XValue> implements XValueNode, RestorableStateNode {
  private final String name;
  private volatile XValuePresentation valuePresentation;
  private volatile boolean hasChildren;

  public XValueNodeImpl(XDebuggerTree tree, XDebuggerTreeNode parent, String name, XValue value) {
    super(tree, parent, value);
    this.name = name;
    // The presentation is computed once the node is in place, as the tree does it on the event thread.
    javax.swing.SwingUtilities.invokeLater(() -> value.computePresentation(this, XValuePlace.TREE));
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isObsolete() {
    return false;
  }

  public XValuePresentation getValuePresentation() {
    return valuePresentation;
  }

  public boolean hasChildren() {
    return hasChildren;
  }

  @Override
  public boolean isLeaf() {
    return !hasChildren;
  }

  @Override
  public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
    setPresentation(icon, new XValuePresentation() {
      @Override
      public String getType() {
        return type;
      }

      @Override
      public void renderValue(XValueTextRenderer renderer) {
        renderer.renderValue(value);
      }
    }, hasChildren);
  }

  /** The text becomes "name = value"; the tree's model and listeners learn that the node has loaded. */
  @Override
  public void setPresentation(Icon icon, XValuePresentation presentation, boolean hasChildren) {
    valuePresentation = presentation;
    this.hasChildren = hasChildren;
    myText = new com.intellij.ui.SimpleColoredText();
    myText.append(name, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    myText.append(" = ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
    presentation.renderValue(new XValueTextRendererImpl(myText));
    myTree.getTreeModel().nodeChanged(this);
    myTree.nodeLoaded(this, name);
  }
}
