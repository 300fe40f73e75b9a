/*
 * Callback given a newly announced event with its extended metadata.
 */
package com.intellij.javascript.trace.execution.common;

public interface EventMetadataReceivedHandler {
  void eventMetadataReceived(EventMetadataExtended event);
}
