// Stand-in for the IDE platform's BrowserFamily.
package com.intellij.ide.browsers;

public enum BrowserFamily {
  CHROME("Chrome"), FIREFOX("Firefox"), SAFARI("Safari"), EXPLORER("Internet Explorer");

  private final String name;

  BrowserFamily(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
