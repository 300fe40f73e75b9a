/*
 * Identifies a dependency graph query by stream and an optional event, and carries a display name
 * and a mutable link to the virtual file the reply should refresh. Equality and hashing use only
 * the stream and event ids.
 */
package com.intellij.javascript.trace.execution.fileDependency;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * Asks for the file dependency graph of a stream, or of one event of it. Equal requests share one cached file,
 * whatever their display name.
 */
public class FileDependencyRequest {
  private final String myStreamId;
  private final String myName;
  private final String myEventId;
  /**
   * Set after construction and left out of equality, so reassigning it never moves the request
   * within a hash map.
   */
  private FileDependencyVirtualFile myFileToUpdate;

  public FileDependencyRequest(String streamId, String name) {
    this(streamId, name, null);
  }

  public FileDependencyRequest(String streamId, String name, @Nullable String eventId) {
    myStreamId = streamId;
    myName = name;
    myEventId = eventId;
  }

  public String getStreamId() {
    return myStreamId;
  }

  public String getName() {
    return myName;
  }

  @Nullable
  public String getEventId() {
    return myEventId;
  }

  public void setFileToUpdate(FileDependencyVirtualFile file) {
    myFileToUpdate = file;
  }

  public FileDependencyVirtualFile getFileToUpdate() {
    return myFileToUpdate;
  }

  @Override
  public boolean equals(Object o) {
    // Two stream-level requests, both with null event ids, are equal through Objects.equals.
    return o instanceof FileDependencyRequest && myStreamId.equals(((FileDependencyRequest)o).myStreamId) &&
           Objects.equals(myEventId, ((FileDependencyRequest)o).myEventId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myStreamId, myEventId);
  }
}
