// Stand-in for the web-deployment plug-in's WebServersConfigManager: the configured deployment servers.
package com.jetbrains.plugins.webDeployment.config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServersConfigManager {
  private static final WebServersConfigManager INSTANCE = new WebServersConfigManager();
  private final List<WebServerConfig> servers = new CopyOnWriteArrayList<>();

  public static WebServersConfigManager getInstance() {
    return INSTANCE;
  }

  public List<WebServerConfig> getServers(boolean includeHidden) {
    return new ArrayList<>(servers);
  }

  public void setServers(List<WebServerConfig> servers) {
    this.servers.clear();
    this.servers.addAll(servers);
  }
}
