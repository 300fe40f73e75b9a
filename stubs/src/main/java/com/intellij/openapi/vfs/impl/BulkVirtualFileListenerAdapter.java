// Stand-in for the IDE platform's BulkVirtualFileListenerAdapter.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;

import java.util.List;

/** Hands each event of a batch to the listener's method for its kind. */
public class BulkVirtualFileListenerAdapter implements BulkFileListener {
  private final VirtualFileListener myListener;

  public BulkVirtualFileListenerAdapter(VirtualFileListener listener) {
    myListener = listener;
  }

  @Override
  public void after(List<? extends VirtualFileEvent> events) {
    // Plain events become deletions when the file is gone, else content changes; the platform
    // marks each kind by type.
    for (VirtualFileEvent event : events) {
      if (event instanceof VirtualFilePropertyEvent) myListener.propertyChanged((VirtualFilePropertyEvent)event);
      else if (event instanceof VirtualFileMoveEvent) myListener.fileMoved((VirtualFileMoveEvent)event);
      else if (event.getFile().isValid()) myListener.contentsChanged(event);
      else myListener.fileDeleted(event);
    }
  }
}
