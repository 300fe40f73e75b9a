// Stand-in for the IDE platform's RunConfigurationWithSuppressedDefaultRunAction.
package com.intellij.execution.runners;

public interface RunConfigurationWithSuppressedDefaultRunAction {
}
