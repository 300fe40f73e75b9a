// Stand-in for the IDE platform's ToolWindowId: ids of the standard tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String DEBUG = "Debug";
}
