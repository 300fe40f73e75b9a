// Stand-in for the IDE platform's StartBrowserSettings.
package com.intellij.ide.browsers;

/**
 * Has no getter for the JavaScript-debugger flag, unlike the platform's settings class.
 */
public class StartBrowserSettings {
  private boolean mySelected;
  private String myUrl;
  private WebBrowser myBrowser;
  private boolean myStartJavaScriptDebugger;

  public boolean isSelected() {
    return mySelected;
  }

  public void setSelected(boolean selected) {
    mySelected = selected;
  }

  public String getUrl() {
    return myUrl;
  }

  public void setUrl(String url) {
    myUrl = url;
  }

  public WebBrowser getBrowser() {
    return myBrowser;
  }

  public void setBrowser(WebBrowser browser) {
    myBrowser = browser;
  }

  public void setStartJavaScriptDebugger(boolean startJavaScriptDebugger) {
    myStartJavaScriptDebugger = startJavaScriptDebugger;
  }
}
