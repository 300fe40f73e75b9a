// Stand-in for the IDE platform's RemoteFileInfo: the download state of a remote file.
package com.intellij.openapi.vfs.impl.http;

public class RemoteFileInfo {
  private volatile RemoteFileState state = RemoteFileState.DOWNLOADING_NOT_STARTED;

  public RemoteFileState getState() {
    return state;
  }

  public void setState(RemoteFileState state) {
    this.state = state;
  }
}
