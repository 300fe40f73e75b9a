// Stand-in for the IDE platform's WebBrowser.
package com.intellij.ide.browsers;

import java.util.UUID;

public abstract class WebBrowser {
  public abstract UUID getId();

  public abstract String getName();

  public abstract BrowserFamily getFamily();

  public abstract String getPath();
}
