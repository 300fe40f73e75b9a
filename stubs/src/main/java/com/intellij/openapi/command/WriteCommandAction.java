// Stand-in for the IDE platform's WriteCommandAction: runs the change as a write action.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }
}
