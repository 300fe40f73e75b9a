// Stand-in for the IDE platform's BulkFileListener.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFileEvent;

import java.util.List;

public interface BulkFileListener {
  void after(List<? extends VirtualFileEvent> events);
}
