// Stand-in for the IDE platform's RunConfigurationBase.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

/** Keeps the project, factory and name; the name is what readExternal/writeExternal store. */
public abstract class RunConfigurationBase extends UserDataHolderBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    String name = element.getAttributeValue("name");
    if (name != null) {
      myName = name;
    }
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    if (myName != null) {
      element.setAttribute("name", myName);
    }
  }
}
