// Stand-in for the IDE platform's TextConsoleBuilderFactory: builds plain text consoles.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

  public static TextConsoleBuilderFactory getInstance() {
    return INSTANCE;
  }

  public TextConsoleBuilder createBuilder(Project project) {
    return new TextConsoleBuilder(project);
  }

  public static class TextConsoleBuilder {
    private final Project project;

    TextConsoleBuilder(Project project) {
      this.project = project;
    }

    public ConsoleView getConsole() {
      // This always asks for a viewer, while the platform's builder does so only after
      // setViewer(true).
      return new ConsoleViewImpl(project, true);
    }
  }
}
