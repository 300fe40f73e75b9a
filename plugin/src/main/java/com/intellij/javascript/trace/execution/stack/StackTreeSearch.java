/*
 * Adds type-to-find search to the stack tree: the search base takes every node from the tree
 * structure, reads each node's text, starts matching from the selected node's index, and selects a
 * hit through the tree builder.
 */
package com.intellij.javascript.trace.execution.stack;

import com.intellij.ui.SpeedSearchBase;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTreeBuilder;

import org.jetbrains.annotations.Nullable;

public class StackTreeSearch extends SpeedSearchBase<StackTree> {
  private final StackTree myTree;
  private final StackTreeStructure myTreeStructure;
  private final SimpleTreeBuilder myTreeBuilder;

  public StackTreeSearch(final StackTree component, final StackTreeStructure structure, final SimpleTreeBuilder builder) {
    super(component);
    myTree = component;
    myTreeStructure = structure;
    myTreeBuilder = builder;
  }

  protected int getSelectedIndex() {
    final SimpleNode selectedNode = myTree.getSelectedNode();
    // With nothing selected, searching starts at index 0.
    if (selectedNode == null) {
      return 0;
    }
    // The cast requires every selected tree node to be a StackNode.
    return ((StackNode) selectedNode).getNodeIndex();
  }

  protected Object[] getAllElements() {
    return myTreeStructure.getAllNodes();
  }

  @Nullable
  protected String getElementText(final Object element) {
    return ((StackNode) element).getText();
  }

  protected void selectElement(final Object element, final String selectedText) {
    // The builder, not the tree, selects the matched element.
    myTreeBuilder.select(element);
  }
}
