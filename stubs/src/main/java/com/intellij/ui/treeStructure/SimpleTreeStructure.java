// Stand-in for the IDE platform's SimpleTreeStructure.
package com.intellij.ui.treeStructure;

public abstract class SimpleTreeStructure {
  public abstract Object getRootElement();

  public Object[] getChildElements(Object element) {
    return ((SimpleNode)element).getChildren();
  }

  public Object getParentElement(Object element) {
    return ((SimpleNode)element).getParent();
  }
}
