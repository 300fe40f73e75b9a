// Stand-in for the IDE platform's CustomPortServerManager: a built-in server on a port of its own,
// registered as com.intellij.customPortServerManager.
package org.jetbrains.ide;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class CustomPortServerManager {
  public static final ExtensionPointName<CustomPortServerManager> EP_NAME = ExtensionPointName.create("com.intellij.customPortServerManager");

  public abstract void cannotBind(Exception e, int port);

  public abstract int getPort();

  public abstract boolean isAvailableExternally();
}
