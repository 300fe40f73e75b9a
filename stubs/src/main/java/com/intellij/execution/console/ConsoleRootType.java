// Stand-in for the IDE platform's ConsoleRootType: where a console's history is kept.
package com.intellij.execution.console;

public class ConsoleRootType {
  private final String id;

  protected ConsoleRootType(String id, String presentableName) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
