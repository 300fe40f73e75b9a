// Stand-in for the JavaScript plug-in's JSRootConfiguration: the project's JavaScript language level.
package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class JSRootConfiguration {
  private volatile JSLanguageLevel languageLevel = JSLanguageLevel.DEFAULT;

  public static JSRootConfiguration getInstance(Project project) {
    return project.getService(JSRootConfiguration.class);
  }

  public JSLanguageLevel getLanguageLevel() {
    return languageLevel;
  }

  public void storeLanguageLevel(JSLanguageLevel level) {
    languageLevel = level;
  }
}
