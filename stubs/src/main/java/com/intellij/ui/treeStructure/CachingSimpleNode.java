// Stand-in for the IDE platform's CachingSimpleNode.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

public abstract class CachingSimpleNode extends SimpleNode {
  private SimpleNode[] myChildren;

  protected CachingSimpleNode(SimpleNode parent) {
    super(parent);
  }

  protected CachingSimpleNode(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  protected abstract SimpleNode[] buildChildren();

  @Override
  public final SimpleNode[] getChildren() {
    if (myChildren == null) myChildren = buildChildren();
    return myChildren;
  }

  public void cleanUpCache() {
    myChildren = null;
  }
}
