// Stand-in for the IDE platform's ConsoleHistoryController: keeps the commands typed into a console.
package com.intellij.execution.console;

import java.util.ArrayList;
import java.util.List;

public class ConsoleHistoryController {
  private final ConsoleRootType rootType;
  private final LanguageConsoleView console;
  private final List<String> entries = new ArrayList<>();

  public ConsoleHistoryController(ConsoleRootType rootType, String persistenceId, LanguageConsoleView console) {
    this.rootType = rootType;
    this.console = console;
  }

  /**
   * This does nothing here, while the platform installs history actions and persistence.
   */
  public void install() {
  }

  public void addToHistory(String command) {
    entries.add(command);
  }

  public List<String> getEntries() {
    return entries;
  }
}
