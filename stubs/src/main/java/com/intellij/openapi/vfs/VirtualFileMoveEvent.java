// Stand-in for the IDE platform's VirtualFileMoveEvent.
package com.intellij.openapi.vfs;

public class VirtualFileMoveEvent extends VirtualFileEvent {
  public VirtualFileMoveEvent(Object requestor, VirtualFile file) {
    super(requestor, file);
  }
}
