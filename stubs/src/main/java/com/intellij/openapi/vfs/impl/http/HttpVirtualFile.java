// Stand-in for the IDE platform's HttpVirtualFile: a file downloaded from an http(s) URL.
package com.intellij.openapi.vfs.impl.http;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class HttpVirtualFile extends VirtualFile {
  public abstract RemoteFileInfo getFileInfo();
}
