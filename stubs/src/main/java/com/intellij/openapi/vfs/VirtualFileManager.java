// Stand-in for the IDE platform's VirtualFileManager.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;

public final class VirtualFileManager {
  public static final Topic<BulkFileListener> VFS_CHANGES = new Topic<>("VFS changes", BulkFileListener.class);

  public static String extractProtocol(String url) {
    int index = url.indexOf("://");
    return index < 0 ? null : url.substring(0, index);
  }
}
