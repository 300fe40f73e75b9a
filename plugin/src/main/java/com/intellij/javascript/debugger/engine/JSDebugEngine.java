package com.intellij.javascript.debugger.engine;

import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.ide.browsers.WebBrowserManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the browser that a browser extension names when it connects.
 */
public final class JSDebugEngine {
  private JSDebugEngine() {
  }

  /**
   * The configured browser of that name, else the browser of the family of that name (e.g. "chrome"), else null.
   */
  @Nullable
  public static WebBrowser findBrowserByName(@NotNull String name) {
    for (WebBrowser browser : WebBrowserManager.getInstance().getBrowsers()) {
      if (browser.getName().equalsIgnoreCase(name)) {
        return browser;
      }
    }
    for (WebBrowser browser : new WebBrowser[]{WebBrowser.CHROME, WebBrowser.FIREFOX}) {
      BrowserFamily family = browser.getFamily();
      if (family.getName().equalsIgnoreCase(name) || family.name().equalsIgnoreCase(name)) {
        return browser;
      }
    }
    return null;
  }
}
