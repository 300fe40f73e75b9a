// Stand-in for the IDE platform's StartupActivity.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
  void runActivity(Project project);

  interface DumbAware extends StartupActivity {
  }

  interface Background extends StartupActivity {
  }

  interface RequiredForSmartMode extends StartupActivity {
  }
}
