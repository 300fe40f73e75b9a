// Stand-in for the IDE platform's VfsUtil.
package com.intellij.openapi.vfs;

import java.io.File;

public final class VfsUtil {
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}
