// Stand-in for the IDE platform's ProjectUtil: focusing a project's window brings its frame to the front
// (when there is a screen); the focused project is kept.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import javax.swing.JFrame;

public final class ProjectUtil {
  private static volatile Project focusedProject;

  private ProjectUtil() {
  }

  public static void focusProjectWindow(Project project, boolean stealFocusIfAppInactive) {
    focusedProject = project;
    JFrame frame = WindowManager.getInstance().getFrame(project);
    if (frame != null) {
      frame.setVisible(true);
      frame.toFront();
      if (stealFocusIfAppInactive) {
        frame.requestFocus();
      }
    }
  }

  public static Project getFocusedProject() {
    return focusedProject;
  }
}
