// Stand-in for the IDE platform's GlobalSearchScope: a set of files given by a predicate.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

public abstract class GlobalSearchScope {
  private final Project project;

  protected GlobalSearchScope(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  public abstract boolean contains(VirtualFile file);

  public static GlobalSearchScope of(Project project, Predicate<VirtualFile> predicate) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        return predicate.test(file);
      }
    };
  }

  /**
   * Accepts any file here, unlike the platform, where it is limited to project and library files.
   */
  public static GlobalSearchScope allScope(Project project) {
    return of(project, file -> true);
  }

  public static GlobalSearchScope projectScope(Project project) {
    return ProjectScope.getContentScope(project);
  }

  public static GlobalSearchScope everythingScope(Project project) {
    return allScope(project);
  }
}
