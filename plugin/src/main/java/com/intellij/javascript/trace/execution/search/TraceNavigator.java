/*
 * Steps the event tree selection forward or backward with wrap-around. It uses a list of events
 * taken on the first move and kept until resetCache, so events that arrive later are skipped until
 * then.
 */
package com.intellij.javascript.trace.execution.search;

import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.javascript.trace.execution.events.EventNode;
import com.intellij.javascript.trace.execution.events.EventTree;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.List;

/**
 * Moves the selection to the next or previous event of the event tree.
 */
public class TraceNavigator {
  private final TraceContext myContext;
  private List<EventNode> myEvents;

  public TraceNavigator(TraceContext context) {
    myContext = context;
  }

  public void resetCache() {
    myEvents = null;
  }

  public void nextEvent() {
    move(1);
  }

  public void previousEvent() {
    move(-1);
  }

  private void move(int step) {
    EventTree tree = myContext.getCurrentEventTree();
    if (tree == null) {
      return;
    }
    if (myEvents == null) {
      myEvents = tree.getEventNodes();
    }
    if (myEvents.isEmpty()) {
      return;
    }
    SimpleNode selected = tree.getSelectedNode();
    int index = selected instanceof EventNode ? myEvents.indexOf(selected) : -1;
    // With no event selected, forward starts at the first event and backward at the last;
    // otherwise floorMod wraps, so index 0 with step -1 over 5 events gives 4.
    int next = index < 0 ? (step > 0 ? 0 : myEvents.size() - 1) : Math.floorMod(index + step, myEvents.size());
    tree.setSelected(myEvents.get(next));
  }
}
