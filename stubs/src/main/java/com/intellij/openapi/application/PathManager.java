// Stand-in for the IDE platform's PathManager: the bundled plug-ins folder, from idea.preinstalled.plugins.path.
package com.intellij.openapi.application;

public final class PathManager {
  private PathManager() {
  }

  public static String getPreInstalledPluginsPath() {
    return System.getProperty("idea.preinstalled.plugins.path", System.getProperty("user.dir") + "/plugins");
  }
}
