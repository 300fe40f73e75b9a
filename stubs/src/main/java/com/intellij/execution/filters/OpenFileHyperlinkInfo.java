// Stand-in for the IDE platform's OpenFileHyperlinkInfo: a link that opens a file position.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;

public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Navigatable navigatable;

  public OpenFileHyperlinkInfo(Navigatable navigatable) {
    this.navigatable = navigatable;
  }

  public OpenFileHyperlinkInfo(Project project, com.intellij.openapi.vfs.VirtualFile file, int line, int column) {
    this(new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, file, line, column));
  }

  @Override
  public void navigate(Project project) {
    navigatable.navigate(true);
  }
}
