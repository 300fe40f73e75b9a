// Stand-in for the IDE platform's WebBrowserManager: the browsers the user configured. Here one
// Chromium-family browser, at the path of the system property "web.browser.chromium" or /usr/bin/chromium.
package com.intellij.ide.browsers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebBrowserManager {
  private static final WebBrowserManager INSTANCE = new WebBrowserManager();
  private final List<WebBrowser> browsers = new CopyOnWriteArrayList<>();

  private WebBrowserManager() {
    browsers.add(new ConfiguredBrowser(UUID.fromString("98ca7802-8ed1-4d39-8a45-d0c9cf7c6a31"), "Chromium", BrowserFamily.CHROME,
                                       System.getProperty("web.browser.chromium", "/usr/bin/chromium")));
  }

  public static WebBrowserManager getInstance() {
    return INSTANCE;
  }

  public List<WebBrowser> getBrowsers() {
    return browsers;
  }

  /**
   * Returns all browsers, without leaving out inactive ones as the platform does.
   */
  public List<WebBrowser> getActiveBrowsers() {
    return browsers;
  }

  public WebBrowser findBrowserById(String id) {
    for (WebBrowser browser : browsers) {
      // Matches the UUID text or the name in any case, so "chromium" finds the one configured
      // browser.
      if (browser.getId().toString().equals(id) || browser.getName().equalsIgnoreCase(id)) {
        return browser;
      }
    }
    return null;
  }

  public WebBrowser getFirstBrowser(BrowserFamily family) {
    for (WebBrowser browser : browsers) {
      if (browser.getFamily() == family) {
        return browser;
      }
    }
    return null;
  }

  private static final class ConfiguredBrowser extends WebBrowser {
    private final UUID id;
    private final String name;
    private final BrowserFamily family;
    private final String path;

    ConfiguredBrowser(UUID id, String name, BrowserFamily family, String path) {
      this.id = id;
      this.name = name;
      this.family = family;
      this.path = path;
    }

    @Override
    public UUID getId() {
      return id;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public BrowserFamily getFamily() {
      return family;
    }

    @Override
    public String getPath() {
      return path;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public WebBrowser getFirstActiveBrowser() {
    List<WebBrowser> active = getActiveBrowsers();
    return active.isEmpty() ? null : active.get(0);
  }
}
