// Stand-in for the IDE platform's RunProfile: something that can be run.
package com.intellij.execution.configurations;

import javax.swing.Icon;

public interface RunProfile {
  String getName();

  Icon getIcon();
}
