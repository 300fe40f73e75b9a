// Stand-in for the web-deployment plug-in's PublishedFileBrowserUrlProvider: the URL a file is served at
// on the project's default deployment server.
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

public final class PublishedFileBrowserUrlProvider {
  private PublishedFileBrowserUrlProvider() {
  }

  @Deprecated
  public static Url getUrl(Project project, VirtualFile file) {
    PublishConfig config = PublishConfig.getInstance(project);
    WebServerConfig server = config.findDefaultServer();
    if (server == null || server.validateUrl() != null) {
      return null;
    }
    for (DeploymentPathMapping mapping : config.getMappings(server)) {
      String local = mapping.getLocalPath().replaceAll("/+$", "");
      if (file.getPath().startsWith(local + "/")) {
        String web = mapping.getWebPath().isEmpty() ? "" : mapping.getWebPath() + "/";
        String root = server.getUrl().endsWith("/") ? server.getUrl() : server.getUrl() + "/";
        return Urls.parseEncoded(root + web + file.getPath().substring(local.length() + 1));
      }
    }
    return null;
  }
}
