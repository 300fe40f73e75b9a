/*
 * Holds, as given, the list of file nodes decoded from a dependency graph reply.
 */
package com.intellij.javascript.trace.execution.fileDependency;

import java.util.List;

public class FileDependencyGraph {
  private final List<FileNode> myNodes;

  public FileDependencyGraph(List<FileNode> nodes) {
    myNodes = nodes;
  }

  public List<FileNode> getNodes() {
    return myNodes;
  }
}
