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

  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  /** A local file by its file URL (or plain path); null for other URLs. */
  public VirtualFile findFileByUrl(String url) {
    String protocol = extractProtocol(url);
    if (protocol != null && !"file".equals(protocol)) return null;
    return LocalFileSystem.getInstance().findFileByPath(protocol == null ? url : url.substring("file://".length()));
  }
}
