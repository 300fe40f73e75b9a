// Stand-in for the IDE Java debugger's JavaBreakpointHandlerFactory extension.
package com.intellij.debugger.engine;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface JavaBreakpointHandlerFactory {
  ExtensionPointName<JavaBreakpointHandlerFactory> EP_NAME = ExtensionPointName.create("com.intellij.debugger.javaBreakpointHandlerFactory");

  JavaBreakpointHandler createHandler(DebugProcessImpl process);
}
