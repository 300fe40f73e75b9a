/*
 * A tree node for one RuntimeFunctionScope. StackTreeStructure links the nodes with addChild and
 * numbers them, and the tree shows the text that the constructor computes once into myName.
 */
package com.intellij.javascript.trace.execution.stack;

import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope;
import com.intellij.ui.treeStructure.SimpleNode;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A call in an event's stack tree: "name(arg values) = return value"; its children are the calls it made.
 */
public class StackNode extends SimpleNode {
  private final RuntimeFunctionScope myScope;
  private final int myNodeIndex;
  private final List<StackNode> myChildren = new ArrayList<>();

  public StackNode(SimpleNode parent, RuntimeFunctionScope scope, int nodeIndex) {
    super(parent);
    myScope = scope;
    myNodeIndex = nodeIndex;
    // The label is computed once here, so later changes to the scope's arguments or return value
    // do not show in the tree.
    myName = getText();
  }

  void addChild(StackNode child) {
    myChildren.add(child);
  }

  @Override
  public SimpleNode[] getChildren() {
    // Builds a new array on each call, in the order the children were added.
    return myChildren.toArray(new SimpleNode[0]);
  }

  @Nullable
  public RuntimeFunctionScope getScope() {
    return myScope;
  }

  @Nullable
  public StackNode getParentStackNode() {
    SimpleNode parent = getParent();
    // Top-level calls have the structure's root node as parent, which is not a StackNode, so they
    // get null.
    return parent instanceof StackNode ? (StackNode)parent : null;
  }

  public int getNodeIndex() {
    return myNodeIndex;
  }

  public String getText() {
    StringBuilder text = new StringBuilder(myScope.getName()).append('(');
    boolean first = true;
    for (Map.Entry<String, String> argument : myScope.getArguments().entrySet()) {
      // Only argument values are joined; names are dropped. Scope "f" with arguments a=1, b=2 and
      // value 3 reads "f(1, 2) = 3", in the map's iteration order.
      text.append(first ? "" : ", ").append(argument.getValue());
      first = false;
    }
    return text.append(") = ").append(myScope.getValue()).toString();
  }
}
