// Stand-in for the IDE platform's FilenameIndex: walks the project's folder instead of an index.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilenameIndex {
  private FilenameIndex() {
  }

  /**
   * The project argument is ignored; the scope's project decides which folder is walked.
   */
  public static Collection<VirtualFile> getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
    return getVirtualFilesByName(name, scope);
  }

  public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    Project project = scope.getProject();
    if (project != null && project.getBaseDir() != null) {
      collect(project.getBaseDir(), name, scope, result);
    }
    return result;
  }

  private static void collect(VirtualFile dir, String name, GlobalSearchScope scope, List<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        if (!child.getName().startsWith(".")) {
          collect(child, name, scope, result);
        }
      }
      else if (child.getName().equals(name) && scope.contains(child)) {
        result.add(child);
      }
    }
  }
}
