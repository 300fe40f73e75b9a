// Stand-in for the IDE platform's PsiNavigationSupport.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class PsiNavigationSupport {
  private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

  public static PsiNavigationSupport getInstance() {
    return INSTANCE;
  }

  public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
    // The offset is ignored here, unlike the platform, which navigates to that offset in the file.
    return new OpenFileDescriptor(project, file, 0, 0);
  }
}
