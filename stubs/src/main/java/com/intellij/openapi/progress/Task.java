// Stand-in for the IDE platform's Task.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;
  private final boolean canBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    this.canBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public String getTitle() {
    return myTitle;
  }

  public boolean isCancellable() {
    return canBeCancelled;
  }

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }
}
