// Stand-in for the IDE debugger's XDebuggerTree: a tree model of value nodes and listeners of their loading.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.impl.ui.tree.nodes.RestorableStateNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerTree extends JTree {
  private final Project project;
  private final DefaultTreeModel treeModel = new DefaultTreeModel(null);
  private final List<XDebuggerTreeListener> listeners = new CopyOnWriteArrayList<>();

  public XDebuggerTree(Project project) {
    this.project = project;
    setModel(treeModel);
  }

  public Project getProject() {
    return project;
  }

  public DefaultTreeModel getTreeModel() {
    return treeModel;
  }

  public void setRoot(TreeNode root) {
    treeModel.setRoot(root);
  }

  public void addTreeListener(XDebuggerTreeListener listener) {
    listeners.add(listener);
  }

  public void removeTreeListener(XDebuggerTreeListener listener) {
    listeners.remove(listener);
  }

  public void nodeLoaded(RestorableStateNode node, String name) {
    for (XDebuggerTreeListener listener : listeners) {
      listener.nodeLoaded(node, name);
    }
  }
}
