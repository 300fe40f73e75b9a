// Stand-in for the IDE platform's ProjectFileIndex: content is what lies under the project's folder; the
// stand-in project has no libraries.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
  private final Project project;

  public ProjectFileIndex(Project project) {
    this.project = project;
  }

  public boolean isInContent(VirtualFile file) {
    String base = project.getBasePath();
    return base != null && file.isInLocalFileSystem() && (file.getPath().equals(base) || file.getPath().startsWith(base + "/"));
  }

  public boolean isInLibrarySource(VirtualFile file) {
    return false;
  }

  public boolean isInLibraryClasses(VirtualFile file) {
    return false;
  }

  /**
   * Here no file is excluded or under an ignored name, while the platform reports both.
   */
  public boolean isExcluded(VirtualFile file) {
    return false;
  }

  public boolean isUnderIgnored(VirtualFile file) {
    return false;
  }

  public boolean isInLibrary(VirtualFile file) {
    return isInLibrarySource(file) || isInLibraryClasses(file);
  }

  public boolean isIgnored(VirtualFile file) {
    return isUnderIgnored(file);
  }
}
