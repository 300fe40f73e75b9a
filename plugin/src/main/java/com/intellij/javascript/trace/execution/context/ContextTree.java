/*
 * Fills a tree for one call from its StackFrameContext. Under a hidden root are the arguments as
 * name = value, the return value and the chain of calling stack nodes. Each update builds a fresh
 * root, installs it in the model and opens every row.
 */
package com.intellij.javascript.trace.execution.context;

import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope;
import com.intellij.javascript.trace.execution.stack.StackNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.Map;

/**
 * Shows the selected call: its arguments, its return value and the calls it was made from.
 */
public class ContextTree extends JTree implements Disposable {
  private final Project myProject;

  public ContextTree(Project project) {
    super(new DefaultTreeModel(new DefaultMutableTreeNode("")));
    myProject = project;
    setRootVisible(false);
    setShowsRootHandles(true);
  }

  public void updateContext(StackFrameContext context) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(context.getNode().getText());
    RuntimeFunctionScope frame = context.getStackFrame();
    DefaultMutableTreeNode arguments = new DefaultMutableTreeNode("arguments");
    for (Map.Entry<String, String> argument : frame.getArguments().entrySet()) {
      arguments.add(new DefaultMutableTreeNode(argument.getKey() + " = " + argument.getValue()));
    }
    root.add(arguments);
    root.add(new DefaultMutableTreeNode("return = " + frame.getValue()));
    DefaultMutableTreeNode callers = new DefaultMutableTreeNode("called from");
    // The loop walks parent stack nodes up to the top, so the nearest caller is listed first.
    for (StackNode caller = context.getNode().getParentStackNode(); caller != null; caller = caller.getParentStackNode()) {
      callers.add(new DefaultMutableTreeNode(caller.getText()));
    }
    // The arguments group is always added, even when empty, but the callers group is added only
    // for a call that has a parent node.
    if (callers.getChildCount() > 0) {
      root.add(callers);
    }
    ((DefaultTreeModel)getModel()).setRoot(root);
    // getRowCount is read again on each pass, so rows revealed by an expansion are expanded too
    // and the whole tree ends fully open.
    for (int row = 0; row < getRowCount(); row++) {
      expandRow(row);
    }
  }

  /**
   * Replaces the model's root with an empty node, dropping the nodes built from the last context.
   */
  @Override
  public void dispose() {
    ((DefaultTreeModel)getModel()).setRoot(new DefaultMutableTreeNode(""));
  }
}
