// Stand-in for the IDE platform's ProjectConverter: the processors of one converter.
package com.intellij.conversion;

public abstract class ProjectConverter {
  public ConversionProcessor<RunManagerSettings> createRunConfigurationsConverter() {
    return null;
  }
}
