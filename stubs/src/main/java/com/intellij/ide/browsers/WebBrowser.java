// Stand-in for the IDE platform's WebBrowser.
package com.intellij.ide.browsers;

import java.util.UUID;

/**
 * CHROME and FIREFOX have no executable path, so launchBrowser throws and BrowserStarter does
 * nothing for them.
 */
public abstract class WebBrowser {
  public abstract UUID getId();

  public abstract String getName();

  public abstract BrowserFamily getFamily();

  public abstract String getPath();

  /** A browser of each family, as the browser connection names them. */
  public static final WebBrowser CHROME = new FamilyBrowser(BrowserFamily.CHROME);
  public static final WebBrowser FIREFOX = new FamilyBrowser(BrowserFamily.FIREFOX);

  private static final class FamilyBrowser extends WebBrowser {
    private final BrowserFamily family;

    FamilyBrowser(BrowserFamily family) {
      this.family = family;
    }

    @Override
    public UUID getId() {
      return UUID.nameUUIDFromBytes(family.name().getBytes());
    }

    @Override
    public String getName() {
      return family.getName();
    }

    @Override
    public BrowserFamily getFamily() {
      return family;
    }

    @Override
    public String getPath() {
      return null;
    }

    @Override
    public String toString() {
      return getName();
    }
  }
}
