// Stand-in for the IDE platform's VirtualFileListener.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
  default void propertyChanged(VirtualFilePropertyEvent event) {
  }

  default void contentsChanged(VirtualFileEvent event) {
  }

  default void fileDeleted(VirtualFileEvent event) {
  }

  default void fileMoved(VirtualFileMoveEvent event) {
  }
}
