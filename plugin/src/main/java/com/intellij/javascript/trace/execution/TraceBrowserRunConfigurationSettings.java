/*
 * An immutable value that holds a web page trace's settings, produced by
 * TraceBrowserSettingsSerializationUtil.readFromXml and consumed by its writeToXml. Whether the
 * shared path-or-URL slot is a config file or a page URL depends only on hasConfig. Callers pick
 * getConfigPath or getUrl by that flag, because both return the same slot.
 */
package com.intellij.javascript.trace.execution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of a web page trace. One slot holds the config file path or the URL, as hasConfig says.
 */
public final class TraceBrowserRunConfigurationSettings {
  private final int myProxyPort;
  private final boolean myHasConfig;
  private final boolean mySystemProxyUsed;
  private final String myConfigPathOrUrl;
  private final String myNodePath;
  private final boolean myOpenBrowser;
  private final String myBrowserId;
  private final TraceLimits myTraceLimits;

  /**
   * A null path-or-URL or node path is stored as an empty string, so those getters never return
   * null. The browser id and trace limits are kept as null when not given.
   */
  public TraceBrowserRunConfigurationSettings(int proxyPort, boolean hasConfig, boolean systemProxyUsed, String configPathOrUrl,
                                              String nodePath, boolean openBrowser, @Nullable String browserId,
                                              @Nullable TraceLimits traceLimits) {
    myProxyPort = proxyPort;
    myHasConfig = hasConfig;
    mySystemProxyUsed = systemProxyUsed;
    myConfigPathOrUrl = configPathOrUrl == null ? "" : configPathOrUrl;
    myNodePath = nodePath == null ? "" : nodePath;
    myOpenBrowser = openBrowser;
    myBrowserId = browserId;
    myTraceLimits = traceLimits;
  }

  public int getProxyPort() {
    return myProxyPort;
  }

  public boolean hasConfig() {
    return myHasConfig;
  }

  public boolean isSystemProxyUsed() {
    return mySystemProxyUsed;
  }

  /**
   * This returns the same value as getUrl, and it means a config path only when hasConfig is true.
   */
  public String getConfigPath() {
    return myConfigPathOrUrl;
  }

  /**
   * This returns the same value as getConfigPath, and it means a URL only when hasConfig is false.
   */
  public String getUrl() {
    return myConfigPathOrUrl;
  }

  @NotNull
  public String getNodePath() {
    return myNodePath;
  }

  public boolean needToOpenBrowser() {
    return myOpenBrowser;
  }

  @Nullable
  public String getBrowserId() {
    return myBrowserId;
  }

  @Nullable
  public TraceLimits getTraceLimits() {
    return myTraceLimits;
  }
}
