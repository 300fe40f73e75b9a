// Stand-in for the web-deployment plug-in's DeploymentPathMapping: a local folder served at a web path.
package com.jetbrains.plugins.webDeployment.config;

public class DeploymentPathMapping {
  private final String localPath;
  private final String webPath;

  public DeploymentPathMapping(String localPath, String webPath) {
    this.localPath = localPath;
    this.webPath = trim(webPath);
  }

  private static String trim(String path) {
    String result = path.replaceAll("^/+|/+$", "");
    return result;
  }

  public String getLocalPath() {
    return localPath;
  }

  public String getWebPath() {
    return webPath;
  }

  /** The part of a web path under this mapping's web path, or null if it is not under it. */
  public String getPathRemainderForWeb(String path) {
    String trimmed = trim(path);
    if (webPath.isEmpty()) {
      return trimmed;
    }
    if (trimmed.equals(webPath)) {
      return "";
    }
    return trimmed.startsWith(webPath + "/") ? trimmed.substring(webPath.length() + 1) : null;
  }
}
