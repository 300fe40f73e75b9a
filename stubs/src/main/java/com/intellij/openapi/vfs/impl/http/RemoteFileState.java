// Stand-in for the IDE platform's RemoteFileState.
package com.intellij.openapi.vfs.impl.http;

public enum RemoteFileState {DOWNLOADING_NOT_STARTED, DOWNLOADING_IN_PROGRESS, DOWNLOADED, ERROR_OCCURRED}
