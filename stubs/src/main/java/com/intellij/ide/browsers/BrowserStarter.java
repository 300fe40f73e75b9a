// Stand-in for the IDE platform's BrowserStarter.
package com.intellij.ide.browsers;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessHandler;

import java.io.IOException;

/** Starts the chosen browser's executable on the URL when selected. */
public class BrowserStarter {
  private final StartBrowserSettings mySettings;

  public BrowserStarter(RunConfiguration configuration, StartBrowserSettings settings, ProcessHandler handler) {
    mySettings = settings;
  }

  public void start() {
    WebBrowser browser = mySettings.getBrowser();
    if (!mySettings.isSelected() || browser == null || browser.getPath() == null) return;
    try {
      new ProcessBuilder(browser.getPath(), mySettings.getUrl()).start();
    }
    catch (IOException ignored) {
    }
  }
}
