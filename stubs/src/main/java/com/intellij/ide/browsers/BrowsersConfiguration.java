// Stand-in for the IDE platform's BrowsersConfiguration: its older nested BrowserFamily names the same
// values as BrowserFamily.
package com.intellij.ide.browsers;

public final class BrowsersConfiguration {
  private BrowsersConfiguration() {
  }

  public static final class BrowserFamily {
    public static final com.intellij.ide.browsers.BrowserFamily CHROME = com.intellij.ide.browsers.BrowserFamily.CHROME;
    public static final com.intellij.ide.browsers.BrowserFamily FIREFOX = com.intellij.ide.browsers.BrowserFamily.FIREFOX;

    private BrowserFamily() {
    }
  }
}
