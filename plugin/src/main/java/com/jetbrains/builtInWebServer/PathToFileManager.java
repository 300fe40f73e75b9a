package com.jetbrains.builtInWebServer;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a web path to the project's file: paths are relative to the project's folder, its web root.
 */
public final class PathToFileManager {
  private final Project project;

  public PathToFileManager(@NotNull Project project) {
    this.project = project;
  }

  public static PathToFileManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PathToFileManager.class);
  }

  /** The file at the path (a leading "/" as in "/index.html" is ignored), or null. */
  @Nullable
  public VirtualFile get(@NotNull String path) {
    VirtualFile root = project.getBaseDir();
    String relativePath = path.startsWith("/") ? path.substring(1) : path;
    if (root == null || relativePath.isEmpty()) {
      return null;
    }
    VirtualFile file = root.findFileByRelativePath(relativePath);
    return file == null || file.isDirectory() || getRoot(file) == null ? null : file;
  }

  /** The web root the file lies under, or null. */
  @Nullable
  public VirtualFile getRoot(@NotNull VirtualFile file) {
    VirtualFile root = project.getBaseDir();
    return root != null && (file.getPath() + "/").startsWith(root.getPath() + "/") ? root : null;
  }
}
