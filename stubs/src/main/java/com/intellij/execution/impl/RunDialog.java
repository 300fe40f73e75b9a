// Stand-in for the IDE platform's RunDialog: the run configuration editor dialog (a window; nothing opens when headless).
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

public final class RunDialog {
  public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings configuration, String title) {
    if (GraphicsEnvironment.isHeadless()) {
      return false;
    }
    return JOptionPane.showConfirmDialog(null, configuration.getConfiguration().getName(), title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
  }
}
