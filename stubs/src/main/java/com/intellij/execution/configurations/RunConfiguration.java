// Stand-in for the IDE platform's RunConfiguration.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public interface RunConfiguration extends RunProfile {
  Project getProject();

  ConfigurationFactory getFactory();

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  void checkConfiguration() throws RuntimeConfigurationException;

  void readExternal(Element element) throws InvalidDataException;

  void writeExternal(Element element) throws WriteExternalException;
}
