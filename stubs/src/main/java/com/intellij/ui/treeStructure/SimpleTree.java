// Stand-in for the IDE platform's SimpleTree.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A JTree over DefaultMutableTreeNodes whose user objects are SimpleNodes. */
public class SimpleTree extends JTree {
  public SimpleTree() {
    super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        SimpleNode node = getSelectedNode();
        if (e.getClickCount() == 2 && node != null) node.handleDoubleClickOrEnter(SimpleTree.this, e);
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        SimpleNode node = getSelectedNode();
        if (e.getKeyCode() == KeyEvent.VK_ENTER && node != null) node.handleDoubleClickOrEnter(SimpleTree.this, e);
      }
    });
  }

  public DefaultTreeModel getBuilderModel() {
    return (DefaultTreeModel)getModel();
  }

  public SimpleNode getSelectedNode() {
    TreePath path = getSelectionPath();
    return path == null ? null : getNodeFor(path);
  }

  public SimpleNode getNodeFor(TreePath path) {
    Object last = path.getLastPathComponent();
    Object object = last instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)last).getUserObject() : last;
    return object instanceof SimpleNode ? (SimpleNode)object : null;
  }
}
