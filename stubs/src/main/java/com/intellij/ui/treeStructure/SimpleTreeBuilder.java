// Stand-in for the IDE platform's SimpleTreeBuilder.
package com.intellij.ui.treeStructure;

import com.intellij.openapi.Disposable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

/** Builds the Swing model from the structure, children sorted by the comparator, and selects elements in the tree. */
public class SimpleTreeBuilder implements Disposable {
  private final JTree myTree;
  private final DefaultTreeModel myModel;
  private final SimpleTreeStructure myStructure;
  private final Comparator myComparator;
  private boolean myRebuild;

  public SimpleTreeBuilder(JTree tree, DefaultTreeModel model, SimpleTreeStructure structure, Comparator comparator) {
    myTree = tree;
    myModel = model;
    myStructure = structure;
    myComparator = comparator;
  }

  public void initRootNode() {
    updateFromRoot(true);
  }

  /** With updateStructure, cached children are built again. */
  public void updateFromRoot(boolean updateStructure) {
    myRebuild = updateStructure;
    myModel.setRoot(build(myStructure.getRootElement()));
    if (!myTree.isRootVisible()) {
      myTree.expandPath(new TreePath(myModel.getRoot()));
    }
  }

  /**
   * Builds the whole subtree at once, recursing into every child; the platform builder loads a
   * node's children only when that node is expanded.
   */
  @SuppressWarnings("unchecked")
  private DefaultMutableTreeNode build(Object element) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
    if (myRebuild && element instanceof CachingSimpleNode) {
      ((CachingSimpleNode)element).cleanUpCache();
    }
    Object[] children = myStructure.getChildElements(element);
    if (myComparator != null) {
      children = children.clone();
      Arrays.sort(children, myComparator);
    }
    for (Object child : children) {
      node.add(build(child));
    }
    return node;
  }

  public SimpleTreeStructure getTreeStructure() {
    return myStructure;
  }

  /** Selects the element's node and scrolls to it; on the event thread. */
  public void select(Object element) {
    Runnable select = () -> {
      DefaultMutableTreeNode node = find(element);
      if (node != null) {
        TreePath path = new TreePath(node.getPath());
        myTree.setSelectionPath(path);
        myTree.scrollPathToVisible(path);
      }
    };
    if (SwingUtilities.isEventDispatchThread()) select.run();
    else SwingUtilities.invokeLater(select);
  }

  public DefaultMutableTreeNode find(Object element) {
    Enumeration<?> nodes = ((DefaultMutableTreeNode)myModel.getRoot()).breadthFirstEnumeration();
    while (nodes.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
      if (element.equals(node.getUserObject())) return node;
    }
    return null;
  }

  /**
   * Empty in this stub, while the platform builder releases its tree state when disposed.
   */
  @Override
  public void dispose() {
  }
}
