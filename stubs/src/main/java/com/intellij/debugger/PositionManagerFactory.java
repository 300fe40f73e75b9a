// Stand-in for the IDE Java debugger's PositionManagerFactory extension.
package com.intellij.debugger;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class PositionManagerFactory {
  public static final ExtensionPointName<PositionManagerFactory> EP_NAME = ExtensionPointName.create("com.intellij.debugger.positionManagerFactory");

  public abstract PositionManager createPositionManager(DebugProcessImpl process);
}
