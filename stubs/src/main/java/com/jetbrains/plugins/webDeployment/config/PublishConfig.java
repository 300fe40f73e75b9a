// Stand-in for the web-deployment plug-in's PublishConfig: a project's default server and the path
// mappings of each server.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PublishConfig {
  private static final Map<Project, PublishConfig> configs = new WeakHashMap<>();
  private final Map<String, List<DeploymentPathMapping>> mappings = new ConcurrentHashMap<>();
  private volatile WebServerConfig defaultServer;

  public static synchronized PublishConfig getInstance(Project project) {
    return configs.computeIfAbsent(project, p -> new PublishConfig());
  }

  public WebServerConfig findDefaultServer() {
    return defaultServer;
  }

  public void setDefaultServer(WebServerConfig server) {
    defaultServer = server;
  }

  public List<DeploymentPathMapping> getMappings(WebServerConfig server) {
    return mappings.computeIfAbsent(server.getName(), k -> new ArrayList<>());
  }

  /** The server's mapping with the longest web path that holds the path, or null. */
  public DeploymentPathMapping getNearestMappingForWeb(String path, boolean ignoreEmptyWebPaths, boolean ignoreExcluded, boolean checkParents,
                                                       WebServerConfig server) {
    DeploymentPathMapping result = null;
    for (DeploymentPathMapping mapping : getMappings(server)) {
      if ((!ignoreEmptyWebPaths || !mapping.getWebPath().isEmpty()) && mapping.getPathRemainderForWeb(path) != null &&
          (result == null || mapping.getWebPath().length() > result.getWebPath().length())) {
        result = mapping;
      }
    }
    return result;
  }
}
