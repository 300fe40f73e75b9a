package com.intellij.javascript.trace.execution.events;

import com.intellij.javascript.trace.execution.common.EventMetadataExtended;
import com.intellij.ui.treeStructure.SimpleNode;

/**
 * A traced event: its outermost call, how many calls it made and how long it took.
 */
public class EventNode extends SimpleNode {
  private final EventMetadataExtended myEvent;

  public EventNode(EventStreamNode parent, EventMetadataExtended event) {
    super(parent);
    myEvent = event;
  }

  public EventMetadataExtended getEvent() {
    return myEvent;
  }

  @Override
  public SimpleNode[] getChildren() {
    return NO_CHILDREN;
  }

  @Override
  public String getName() {
    return myEvent.getName() + "  (" + myEvent.getCallCount() + " calls, " + myEvent.getDuration() + " ms)";
  }
}
