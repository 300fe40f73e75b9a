// Stand-in for the IDE platform's built-in web server manager: the server's default port.
package org.jetbrains.ide;

public class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();

  public static BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  public int getPort() {
    return Integer.getInteger("idea.builtInServer.port", 63342);
  }
}
