package com.intellij.javascript.debugger.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ui.SimpleColoredText;
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.debugger.VariableView;

/**
 * An object value printed to the console: a debugger tree rendered off screen, whose load promise resolves once the
 * root node has its text.
 */
public class TreeRoot extends Node {
  private final XValueNodeImpl rootNode;
  private final AsyncPromise<TreeRoot> loadPromise = new AsyncPromise<>();
  private volatile SimpleColoredText coloredText;

  public TreeRoot(String name, ConsoleViewContentType type, VariableView value, WebConsoleView view) {
    super(name, type, "tree", null);
    HeadlessDebuggerTree tree = new HeadlessDebuggerTree(view.getProject());
    rootNode = new XValueNodeImpl(tree, null, name, value);
    tree.setRoot(rootNode);
    tree.addTreeListener(new NodeLoadListener(this, tree));
    getJsProps().put("hasChildren", true);
    loadPromise.onSuccess(root -> getJsProps().put("text", String.valueOf(coloredText)));
  }

  /** The tree's root, the node the console expands. */
  public XDebuggerTreeNode getRoot() {
    return rootNode;
  }

  public XValueNodeImpl getRootNode() {
    return rootNode;
  }

  public SimpleColoredText getColoredText() {
    return coloredText;
  }

  public void setColoredText(SimpleColoredText coloredText) {
    this.coloredText = coloredText;
  }

  public AsyncPromise<TreeRoot> getLoadPromise() {
    return loadPromise;
  }
}
