package com.intellij.javascript.trace.execution.search;

/**
 * Looks for the calls of functions whose name contains the text, in one stream.
 */
public class TraceSearchRequest {
  private final String myStreamId;
  private final String myText;

  public TraceSearchRequest(String streamId, String text) {
    myStreamId = streamId;
    myText = text;
  }

  public String getStreamId() {
    return myStreamId;
  }

  public String getText() {
    return myText;
  }
}
