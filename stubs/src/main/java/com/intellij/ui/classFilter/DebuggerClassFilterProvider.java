// Stand-in for the IDE's DebuggerClassFilterProvider extension: classes stepping skips.
package com.intellij.ui.classFilter;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

public interface DebuggerClassFilterProvider {
  ExtensionPointName<DebuggerClassFilterProvider> EP_NAME = ExtensionPointName.create("com.intellij.debuggerClassFilterProvider");

  List<ClassFilter> getFilters();
}
