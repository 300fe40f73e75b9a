// Stand-in for the web-deployment plug-in's WebServerConfig: a deployment server with its web URL.
package com.jetbrains.plugins.webDeployment.config;

import java.net.MalformedURLException;
import java.net.URL;

public class WebServerConfig {
  private final String name;
  private final String url;

  public WebServerConfig(String name, String url) {
    this.name = name;
    this.url = url;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  /** Null when the web URL is valid, else the reason. */
  public String validateUrl() {
    try {
      new URL(url);
      return null;
    }
    catch (MalformedURLException e) {
      return "Invalid web server root URL: " + e.getMessage();
    }
  }
}
