/*
 * Value key for an event. Two instances are equal when both their stream ids and their event ids
 * match, and hashCode combines the same two fields, so it works as a key in hash maps and sets.
 */
package com.intellij.javascript.trace.execution.common;

import java.util.Objects;

/**
 * Identifies one traced event in its stream.
 */
public class EventMetadata {
  private final String myStreamId;
  private final String myEventId;

  public EventMetadata(String streamId, String eventId) {
    myStreamId = streamId;
    myEventId = eventId;
  }

  public String getStreamId() {
    return myStreamId;
  }

  public String getEventId() {
    return myEventId;
  }

  @Override
  public boolean equals(Object o) {
    // This object's ids must be non-null, since equals is called on them; the other object's ids
    // may be null.
    return o instanceof EventMetadata && myStreamId.equals(((EventMetadata)o).myStreamId) && myEventId.equals(((EventMetadata)o).myEventId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myStreamId, myEventId);
  }
}
