// Stand-in for the IDE platform's VirtualFilePropertyEvent.
package com.intellij.openapi.vfs;

public class VirtualFilePropertyEvent extends VirtualFileEvent {
  public VirtualFilePropertyEvent(Object requestor, VirtualFile file) {
    super(requestor, file);
  }
}
