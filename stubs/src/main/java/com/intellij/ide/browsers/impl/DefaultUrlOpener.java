// Stand-in for the IDE platform's DefaultUrlOpener: starts the browser's executable with the parameters and
// the URL.
package com.intellij.ide.browsers.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.browsers.WebBrowser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DefaultUrlOpener {
  private DefaultUrlOpener() {
  }

  /**
   * Ignores newWindowIfPossible, which the platform's launcher may use to ask for a new window.
   */
  public static boolean launchBrowser(WebBrowser browser, String url, boolean newWindowIfPossible, String... additionalParameters)
    throws ExecutionException {
    if (browser.getPath() == null) {
      throw new ExecutionException("No path is set for " + browser.getName());
    }
    List<String> command = new ArrayList<>();
    command.add(browser.getPath());
    command.addAll(Arrays.asList(additionalParameters));
    if (url != null) {
      command.add(url);
    }
    try {
      new ProcessBuilder(command).start();
      return true;
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }
}
