// Stand-in for the IDE platform's LocalFileFinder: a local path to its file, if it exists.
package org.jetbrains.io;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class LocalFileFinder {
  private LocalFileFinder() {
  }

  public static VirtualFile findFile(String path) {
    return LocalFileSystem.getInstance().findFileByPath(path);
  }
}
