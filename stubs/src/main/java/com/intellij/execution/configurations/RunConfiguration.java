// Stand-in for the IDE platform's RunConfiguration: a named run profile of a project, stored as XML.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public interface RunConfiguration extends RunProfile, Cloneable {
  Project getProject();

  ConfigurationFactory getFactory();

  /**
   * A null factory throws here, where the platform's default falls back to the unknown
   * configuration type.
   */
  default ConfigurationType getType() {
    return getFactory().getType();
  }

  void setName(String name);

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  void checkConfiguration() throws RuntimeConfigurationException;

  void readExternal(Element element) throws InvalidDataException;

  void writeExternal(Element element) throws WriteExternalException;
}
