// Stand-in for the IDE platform's OpenUrlHyperlinkInfo: a console link that opens an URL in the given browser.
package com.intellij.ide.browsers;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.openapi.project.Project;

public class OpenUrlHyperlinkInfo implements HyperlinkInfo {
  private final String url;
  private final WebBrowser browser;

  public OpenUrlHyperlinkInfo(String url, WebBrowser browser) {
    this.url = url;
    this.browser = browser;
  }

  @Override
  public void navigate(Project project) {
    try {
      new ProcessBuilder(browser.getPath(), url).start();
    }
    catch (java.io.IOException ignored) {
    }
  }
}
