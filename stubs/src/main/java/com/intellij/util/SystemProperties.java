// Stand-in for the IDE platform's SystemProperties.
package com.intellij.util;

public final class SystemProperties {
  private SystemProperties() {
  }

  public static int getIntProperty(String key, int defaultValue) {
    return Integer.getInteger(key, defaultValue);
  }
}
