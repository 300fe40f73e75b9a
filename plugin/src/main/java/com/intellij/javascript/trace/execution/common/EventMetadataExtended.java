package com.intellij.javascript.trace.execution.common;

/**
 * An event as the server announces it: its name (the outermost traced function), when it started, how long it took,
 * how many function calls it holds and which files they ran in.
 */
public class EventMetadataExtended extends EventMetadata {
  private final String myName;
  private final String[] myFileIds;
  private final long myTime;
  private final long myDuration;
  private final int myCallCount;

  public EventMetadataExtended(String streamId, String eventId, String name, String[] fileIds, long time, long duration, int callCount) {
    super(streamId, eventId);
    myName = name;
    myFileIds = fileIds;
    myTime = time;
    myDuration = duration;
    myCallCount = callCount;
  }

  public String getName() {
    return myName;
  }

  public String[] getFileIds() {
    return myFileIds;
  }

  public long getTime() {
    return myTime;
  }

  public long getDuration() {
    return myDuration;
  }

  public int getCallCount() {
    return myCallCount;
  }
}
