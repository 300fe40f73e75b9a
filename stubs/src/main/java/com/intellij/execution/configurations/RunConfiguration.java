// Stand-in for the IDE platform's RunConfiguration: a named run profile of a project, stored as XML.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jdom.Element;

public interface RunConfiguration extends RunProfile, Cloneable {
  ConfigurationFactory getFactory();

  default ConfigurationType getType() {
    return getFactory().getType();
  }

  Project getProject();

  void setName(String name);

  void readExternal(Element element);

  void writeExternal(Element element);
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
