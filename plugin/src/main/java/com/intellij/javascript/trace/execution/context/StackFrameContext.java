/*
 * Immutable link in a chain of calls being viewed. Each link holds a stack node, the scope that
 * node holds, the event it belongs to and the link it was reached from. The event-node factory
 * starts a chain, and the caller factory adds one link per step up to a caller.
 */
package com.intellij.javascript.trace.execution.context;

import com.intellij.javascript.trace.execution.common.EventMetadata;
import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope;
import com.intellij.javascript.trace.execution.events.EventNode;
import com.intellij.javascript.trace.execution.stack.StackNode;
import org.jetbrains.annotations.Nullable;

/**
 * A call shown in the context tree and in traced files: its frame, and the context it was reached from (when
 * following callers).
 */
public class StackFrameContext {
  private final StackFrameContext myParent;
  private final EventMetadata myEvent;
  private final RuntimeFunctionScope myStackFrame;
  private final StackNode myNode;

  private StackFrameContext(@Nullable StackFrameContext parent, EventMetadata event, StackNode node) {
    myParent = parent;
    myEvent = event;
    myNode = node;
    // The frame is whatever scope the node holds, and the caller factory allows that scope to be
    // null.
    myStackFrame = node.getScope();
  }

  public static StackFrameContext create(EventNode eventNode, StackNode node) {
    // Starts a chain: there is no parent, and the event is taken from the event node rather than
    // from the frame.
    return new StackFrameContext(null, eventNode.getEvent(), node);
  }

  public static StackFrameContext create(@Nullable StackFrameContext parent, StackNode caller) {
    // Extends the chain from parent. The event comes from the caller's scope and is null when that
    // node has no scope.
    return new StackFrameContext(parent, caller.getScope() == null ? null : caller.getScope().getEventMetadata(), caller);
  }

  public RuntimeFunctionScope getStackFrame() {
    return myStackFrame;
  }

  public StackNode getNode() {
    return myNode;
  }

  public EventMetadata getEvent() {
    return myEvent;
  }

  @Nullable
  public StackFrameContext getParent() {
    return myParent;
  }
}
