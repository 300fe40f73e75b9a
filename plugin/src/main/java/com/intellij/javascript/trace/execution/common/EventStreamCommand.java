package com.intellij.javascript.trace.execution.common;

/**
 * A command for the browser that runs an event stream, such as reloading its page.
 */
public class EventStreamCommand {
  private final String myStreamId;
  private final String myCommand;

  public EventStreamCommand(String streamId, String command) {
    myStreamId = streamId;
    myCommand = command;
  }

  public String getStreamId() {
    return myStreamId;
  }

  public String getCommand() {
    return myCommand;
  }
}
