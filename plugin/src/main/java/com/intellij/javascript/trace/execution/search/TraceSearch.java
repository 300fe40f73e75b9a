/*
 * Sends a function name search for the stream selected in the current event tree. When the reply
 * comes, its matches are stored on the UI thread and the first is shown; next cycles through the
 * rest. Each match is shown by finding its event node and selecting the stack node whose scope id
 * equals the match's scope id.
 */
package com.intellij.javascript.trace.execution.search;

import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.javascript.trace.execution.events.EventNode;
import com.intellij.javascript.trace.execution.events.EventTree;
import com.intellij.javascript.trace.execution.stack.StackNode;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the calls of functions by name in the selected stream and selects them, one after another.
 */
public class TraceSearch {
  private final TraceContext myContext;
  private List<TraceSearchResult.Match> myMatches = new ArrayList<>();
  private String myStreamId;
  private int myIndex;

  public TraceSearch(TraceContext context) {
    myContext = context;
  }

  public void search(String text) {
    EventTree tree = myContext.getCurrentEventTree();
    String streamId = tree == null ? null : tree.getSelectedStreamId();
    // Empty text or no stream clears the results and sends no request.
    if (streamId == null || text.isEmpty()) {
      reset();
      return;
    }
    myContext.getTraceSession().searchFunction(new TraceSearchRequest(streamId, text), result ->
      ApplicationManager.getApplication().invokeLater(() -> {
        // The stream id is stored with the results, so showCurrent searches the stream that was
        // queried even if the selection changes meanwhile.
        myStreamId = streamId;
        myMatches = result.getMatches();
        myIndex = 0;
        showCurrent();
      }));
  }

  public int getMatchCount() {
    return myMatches.size();
  }

  public void next() {
    if (!myMatches.isEmpty()) {
      // Wraps to the first match after the last.
      myIndex = (myIndex + 1) % myMatches.size();
      showCurrent();
    }
  }

  private void showCurrent() {
    EventTree tree = myContext.getCurrentEventTree();
    if (myMatches.isEmpty() || tree == null) {
      return;
    }
    TraceSearchResult.Match match = myMatches.get(myIndex);
    EventNode eventNode = tree.findEventNode(myStreamId, match.getEventId());
    // A match whose event is not in the tree selects nothing, but the index still moves on with
    // next.
    if (eventNode != null) {
      myContext.select(eventNode, nodes -> {
        for (StackNode node : nodes) {
          if (node.getScope() != null && node.getScope().getId() == match.getScopeId()) return node;
        }
        return null;
      });
    }
  }

  public void reset() {
    myMatches = new ArrayList<>();
    myIndex = 0;
  }
}
