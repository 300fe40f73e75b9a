// Stand-in for the IDE platform's RunManagerSettings: the run configurations stored in a project's files.
package com.intellij.conversion;

import org.jdom.Element;

import java.util.Collection;

public interface RunManagerSettings {
  Collection<Element> getRunConfigurations();
}
