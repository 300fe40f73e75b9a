// Stand-in for the IDE platform's ProjectRootManager: the project's one content root is its folder.
package com.intellij.openapi.roots;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class ProjectRootManager {
  private final ProjectFileIndex fileIndex;

  public ProjectRootManager(Project project) {
    fileIndex = new ProjectFileIndex(project);
    this.project = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManager.class);
  }

  public ProjectFileIndex getFileIndex() {
    return fileIndex;
  }

  private Project project;

  /**
   * Only the base folder here; the platform gathers the content roots of every module.
   */
  public com.intellij.openapi.vfs.VirtualFile[] getContentRoots() {
    return new com.intellij.openapi.vfs.VirtualFile[]{project.getBaseDir()};
  }
}
