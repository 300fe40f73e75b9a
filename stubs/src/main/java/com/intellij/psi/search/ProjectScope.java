// Stand-in for the IDE platform's ProjectScope: the content of the project is the files under its folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class ProjectScope {
  private ProjectScope() {
  }

  public static GlobalSearchScope getContentScope(Project project) {
    String base = project.getBaseDir() == null ? null : project.getBaseDir().getPath();
    return GlobalSearchScope.of(project, file -> base != null && (file.getPath().equals(base) || file.getPath().startsWith(base + "/")));
  }

  public static GlobalSearchScope getProjectScope(Project project) {
    return getContentScope(project);
  }

  public static GlobalSearchScope getAllScope(Project project) {
    return GlobalSearchScope.allScope(project);
  }

  public static GlobalSearchScope getLibrariesScope(Project project) {
    return GlobalSearchScope.of(project, file -> false);
  }
}
