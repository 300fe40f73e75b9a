// Stand-in for the IDE platform's VirtualFileEvent.
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;

  /**
   * The requestor is dropped here; the platform keeps it for getRequestor.
   */
  public VirtualFileEvent(Object requestor, VirtualFile file) {
    super(file);
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }
}
