/*
 * Renders a dependency graph as read-only in-memory text, rebuilt from the current graph and
 * filters on every read. A volatile flag marks the file out of date until update swaps in a new
 * graph and moves the timestamp forward. Filters only accumulate, and a node is shown only when
 * every filter accepts it.
 */
package com.intellij.javascript.trace.execution.fileDependency;

import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.containers.Predicate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a file dependency graph as text: one line per traced file, followed by the files it calls into. It is
 * out of date once new events arrive and is then refetched.
 */
public class FileDependencyVirtualFile extends LightVirtualFile {
  private final List<Predicate<FileNode>> myNodeFilters = new ArrayList<>();
  private FileDependencyGraph myGraph;
  private volatile boolean myUpToDate = true;
  /**
   * Returned by getTimeStamp; it changes only in the constructor and in update.
   */
  private long myTimeStamp = System.currentTimeMillis();

  public FileDependencyVirtualFile(FileDependencyGraph graph, String name) {
    super(name, "");
    setWritable(false);
    myGraph = graph;
  }

  public boolean isUpToDate() {
    return myUpToDate;
  }

  public void setExpired() {
    myUpToDate = false;
  }

  public void update(FileDependencyGraph graph) {
    myGraph = graph;
    myUpToDate = true;
    myTimeStamp = System.currentTimeMillis();
  }

  public void addNodeFilter(Predicate<FileNode> filter) {
    myNodeFilters.add(filter);
  }

  public List<FileNode> getNodes() {
    List<FileNode> nodes = new ArrayList<>();
    for (FileNode node : myGraph.getNodes()) {
      // With no filters, allMatch is true, so every node passes.
      if (myNodeFilters.stream().allMatch(filter -> filter.apply(node))) {
        nodes.add(node);
      }
    }
    return nodes;
  }

  public String getText() {
    StringBuilder text = new StringBuilder();
    List<FileNode> nodes = getNodes();
    for (FileNode node : nodes) {
      text.append(node.getUrl()).append('\n');
      for (String dependency : node.getDependencies()) {
        for (FileNode target : nodes) {
          // Arrows are printed only for dependencies still in the filtered list; an id that is
          // unknown or filtered out is dropped. A file A depending on B prints the line "A"
          // followed by "  -> B".
          if (target.getFileId().equals(dependency)) text.append("  -> ").append(target.getUrl()).append('\n');
        }
      }
    }
    return text.toString();
  }

  @Override
  public String getPath() {
    return getName();
  }

  @Override
  public long getLength() {
    // The whole text is rebuilt to count its UTF-8 bytes, which can exceed the character count.
    return contentsToByteArray().length;
  }

  @Override
  public long getTimeStamp() {
    return myTimeStamp;
  }

  @Override
  public byte[] contentsToByteArray() {
    return getText().getBytes(StandardCharsets.UTF_8);
  }
}
