package com.intellij.javascript.trace.execution.fileDependency;

import java.util.List;
import java.util.Set;

/**
 * A traced file in the dependency graph: the files it called into and the events it ran in.
 */
public class FileNode {
  private final String myFileId;
  private final String myUrl;
  private final List<String> myDependencies;
  private final Set<String> myEventIds;

  public FileNode(String fileId, String url, List<String> dependencies, Set<String> eventIds) {
    myFileId = fileId;
    myUrl = url;
    myDependencies = dependencies;
    myEventIds = eventIds;
  }

  public String getFileId() {
    return myFileId;
  }

  public String getUrl() {
    return myUrl;
  }

  public List<String> getDependencies() {
    return myDependencies;
  }

  public boolean isUsedInEvent(String eventId) {
    return myEventIds.contains(eventId);
  }
}
