// Stand-in for the IDE platform's CompatibilityAwareRunProfile.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.RunConfiguration;

public interface CompatibilityAwareRunProfile {
  boolean mustBeStoppedToRun(RunConfiguration configuration);
}
