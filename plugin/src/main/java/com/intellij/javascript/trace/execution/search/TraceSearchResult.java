/*
 * Holds the matches of a function search, each naming the event, the scope id of the call within
 * that event's stack, and the function name.
 */
package com.intellij.javascript.trace.execution.search;

import java.util.List;

/**
 * The calls found: for each, its event and its place in the event's stack.
 */
public class TraceSearchResult {
  private final List<Match> myMatches;

  public TraceSearchResult(List<Match> matches) {
    myMatches = matches;
  }

  public List<Match> getMatches() {
    return myMatches;
  }

  public static class Match {
    private final String myEventId;
    /**
     * TraceSearch compares this with the stack nodes' scope ids to pick the call to select.
     */
    private final int myScopeId;
    private final String myName;

    public Match(String eventId, int scopeId, String name) {
      myEventId = eventId;
      myScopeId = scopeId;
      myName = name;
    }

    public String getEventId() {
      return myEventId;
    }

    public int getScopeId() {
      return myScopeId;
    }

    public String getName() {
      return myName;
    }
  }
}
