// Stand-in for the IDE platform's Task.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/**
 * No queue() here, unlike the platform's Task, which starts itself through queue().
 */
public abstract class Task {
  private final Project myProject;
  private final String myTitle;

  protected Task(Project project, String title) {
    myProject = project;
    myTitle = title;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return myTitle;
  }

  public abstract static class Backgroundable extends Task {
    private final boolean myCanBeCancelled;

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title);
      myCanBeCancelled = canBeCancelled;
    }

    public Backgroundable(Project project, String title) {
      this(project, title, true);
    }
  }
}
