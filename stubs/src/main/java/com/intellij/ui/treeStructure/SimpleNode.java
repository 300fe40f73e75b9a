// Stand-in for the IDE platform's SimpleNode.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.event.InputEvent;
import java.util.Arrays;

/** A tree node: name and icon from update(), children from getChildren(); equal by its equality objects when it has any. */
public abstract class SimpleNode extends NodeDescriptor<Object> {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];
  protected static final Object[] NONE = new Object[0];

  protected SimpleNode() {
    super(null, null);
  }

  protected SimpleNode(SimpleNode parent) {
    super(parent == null ? null : parent.getProject(), parent);
  }

  protected SimpleNode(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  public abstract SimpleNode[] getChildren();

  protected void update(PresentationData presentation) {
    if (myName != null) presentation.addText(myName, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public String getName() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    if (presentation.getIcon() != null) setIcon(presentation.getIcon());
    return presentation.getText();
  }

  public SimpleNode getParent() {
    NodeDescriptor<?> parent = getParentDescriptor();
    return parent instanceof SimpleNode ? (SimpleNode)parent : null;
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  public Object[] getEqualityObjects() {
    return NONE;
  }

  public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) {
  }

  @Override
  public Object getElement() {
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    Object[] objects = getEqualityObjects();
    return objects.length > 0 && Arrays.equals(objects, ((SimpleNode)o).getEqualityObjects());
  }

  @Override
  public int hashCode() {
    Object[] objects = getEqualityObjects();
    return objects.length > 0 ? Arrays.hashCode(objects) : System.identityHashCode(this);
  }

  @Override
  public String toString() {
    return getName();
  }
}
