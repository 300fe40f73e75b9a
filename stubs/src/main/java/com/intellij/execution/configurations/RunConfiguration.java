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
}
