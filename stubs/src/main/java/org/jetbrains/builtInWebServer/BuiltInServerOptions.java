// Stand-in for the built-in web server's BuiltInServerOptions.
package org.jetbrains.builtInWebServer;

public class BuiltInServerOptions {
  private static final BuiltInServerOptions INSTANCE = new BuiltInServerOptions();
  public int builtInServerPort = 63342;

  public static BuiltInServerOptions getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the field as it stands; the platform returns the running built-in server's own port
   * when the custom port is not bound.
   */
  public int getEffectiveBuiltInServerPort() {
    return builtInServerPort;
  }
}
