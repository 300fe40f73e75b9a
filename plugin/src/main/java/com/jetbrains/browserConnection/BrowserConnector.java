/*
 * Extension point for browser-family support: each implementation names its family, makes sure its
 * browser extension is installed, checks the version a connecting browser reports and may add
 * launch arguments. The static get methods scan the registered extensions and return the first
 * whose family matches, or null.
 */
package com.jetbrains.browserConnection;

import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BrowserConnector {
  static final ExtensionPointName<BrowserConnector> EP_NAME = ExtensionPointName.create("com.jetbrains.browserConnector");

  public abstract BrowserFamily getFamily();

  public abstract boolean ensureExtensionInstalled(@NotNull WebBrowser browser);

  /**
   * By default the browser is launched with no extra arguments.
   */
  public String[] getLaunchParameters() {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  public abstract void checkVersion(WebBrowser browser, @Nullable String version);

  @Nullable
  static BrowserConnector get(@NotNull BrowserFamily browserFamily) {
    for (BrowserConnector connector : EP_NAME.getExtensions()) {
      if (browserFamily.equals(connector.getFamily())) {
        return connector;
      }
    }
    return null;
  }

  @Nullable
  static BrowserConnector get(@NotNull WebBrowser browser) {
    return get(browser.getFamily());
  }
}
