/*
 * Maps between project files and the URLs where deployment web servers publish them. getUrls
 * returns the one URL the published-file provider reports, or an empty list when it reports none.
 * getFile works backward for a URL outside the local file system. It tries the project's default
 * server first, then each other server whose URL validates, in reverse string order of those URLs.
 * Each attempt checks the authority, strips the server's path prefix, finds the nearest web path
 * mapping and resolves the rest under the mapping's local directory.
 */
package com.jetbrains.javascript.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.webDeployment.actions.PublishedFileBrowserUrlProvider;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

class DeploymentServerFileUrlMapper extends FileUrlMapper {
  @Override
  @NotNull
  public List<Url> getUrls(@NotNull VirtualFile file, @NotNull Project project, @Nullable String currentAuthority) {
    //noinspection deprecation
    return ContainerUtil.createMaybeSingletonList(PublishedFileBrowserUrlProvider.getUrl(project, file));
  }

  @Override
  public VirtualFile getFile(@NotNull Url url, @NotNull Project project) {
    // A URL in the local file system has no deployment server to map from.
    if (url.isInLocalFileSystem()) {
      return null;
    }

    List<WebServerConfig> servers = WebServersConfigManager.getInstance().getServers(false);
    String urlAuthority = url.getAuthority();
    if (urlAuthority == null || servers.isEmpty()) {
      return null;
    }

    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    VirtualFile result = null;
    WebServerConfig defaultServer = publishConfig.findDefaultServer();
    // Only servers whose validateUrl returns null are tried.
    if (defaultServer != null && defaultServer.validateUrl() == null) {
      result = urlToFile(url, defaultServer, urlAuthority, publishConfig);
    }

    if (result == null) {
      // server URLs in reverse order, so a longer URL is tried before its own prefix
      TreeMap<String, WebServerConfig> sortedServers = new TreeMap<String, WebServerConfig>(new Comparator<String>() {
        @Override
        public int compare(@NotNull String o1, @NotNull String o2) {
          return o2.compareTo(o1);
        }
      });
      for (WebServerConfig server : servers) {
        if (server != defaultServer && server.validateUrl() == null) {
          // Servers with the same URL collapse to one entry, and the last one put wins.
          sortedServers.put(server.getUrl(), server);
        }
      }

      for (WebServerConfig server : sortedServers.values()) {
        result = urlToFile(url, server, urlAuthority, publishConfig);
        if (result != null) {
          // The first server that yields a file wins.
          break;
        }
      }
    }
    return result;
  }

  @Nullable
  private static VirtualFile urlToFile(Url url, WebServerConfig server, String urlAuthority, PublishConfig publishConfig) {
    URL serverUrl;
    try {
      serverUrl = new URL(server.getUrl());
      // The authority includes the port and is compared without regard to case, so Host:8080
      // matches host:8080 but not host.
      if (!urlAuthority.equalsIgnoreCase(serverUrl.getAuthority())) {
        return null;
      }
    }
    catch (MalformedURLException ignored) {
      return null;
    }

    String path = url.getPath();
    String serverPath = serverUrl.getPath();
    if (!StringUtil.isEmpty(serverPath)) {
      // the server path matches whole path segments only
      if (!path.startsWith(serverPath) ||
          !serverPath.endsWith("/") && path.length() > serverPath.length() && path.charAt(serverPath.length()) != '/') {
        return null;
      }
      // With server path /app, /app/js/a.js becomes /js/a.js and /application/x is rejected. With
      // /app/, /app/js/a.js becomes js/a.js.
      path = path.substring(serverPath.length());
    }

    DeploymentPathMapping mapping = publishConfig.getNearestMappingForWeb(path, false, true, false, server);
    if (mapping == null) {
      return null;
    }

    VirtualFile parent = LocalFileFinder.findFile(mapping.getLocalPath());
    // A missing local directory, or a null remainder from the mapping, ends the lookup with null.
    String pathRemainderForWeb = parent == null ? null : mapping.getPathRemainderForWeb(path);
    return pathRemainderForWeb == null ? null : parent.findFileByRelativePath(pathRemainderForWeb);
  }
}
