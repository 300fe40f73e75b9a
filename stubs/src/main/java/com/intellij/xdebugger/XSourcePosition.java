// Stand-in for the IDE platform's XSourcePosition: a line in a file.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public interface XSourcePosition {
  int getLine();

  int getOffset();

  VirtualFile getFile();

  Navigatable createNavigatable(Project project);
}
