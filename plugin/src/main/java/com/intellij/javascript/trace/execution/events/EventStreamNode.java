/*
 * Wraps one traced context as a tree node that keeps its own list of event nodes and a lifecycle
 * state. The event tree changes that state and fills that list. The display name joins the
 * context's document and agent with a suffix for the state.
 */
package com.intellij.javascript.trace.execution.events;

import com.intellij.javascript.trace.execution.common.ContextMetadata;
import com.intellij.javascript.trace.execution.common.EventStreamChangeType;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A traced page or process, with its events.
 */
public class EventStreamNode extends SimpleNode {
  private final ContextMetadata myContext;
  private final List<EventNode> myEvents = new ArrayList<>();
  /**
   * Every stream starts active; EventTree moves it to interrupted, expired or back to activated
   * through the package-private setter.
   */
  private EventStreamChangeType myState = EventStreamChangeType.ACTIVATED;

  public EventStreamNode(SimpleNode parent, ContextMetadata context) {
    super(parent);
    myContext = context;
  }

  public String getStreamId() {
    return myContext.getId();
  }

  public ContextMetadata getContext() {
    return myContext;
  }

  public EventStreamChangeType getState() {
    return myState;
  }

  void setState(EventStreamChangeType state) {
    myState = state;
  }

  List<EventNode> getEvents() {
    return myEvents;
  }

  @Override
  public SimpleNode[] getChildren() {
    // Children come from the kept list, not from the Swing tree, so events that EventTree.clear
    // removed without clearCache still show up here.
    return myEvents.toArray(new SimpleNode[0]);
  }

  @Override
  public String getName() {
    // Interrupted gives " [closed]", expired gives " [expired]", and activated adds nothing.
    String state = myState == EventStreamChangeType.INTERRUPTED ? " [closed]" : myState == EventStreamChangeType.EXPIRED ? " [expired]" : "";
    return myContext.getDoc() + " (" + myContext.getAgent() + ")" + state;
  }
}
