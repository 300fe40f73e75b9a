package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url

/**
 * Finds the local file a URL names; URLs of other schemes have none.
 */
class LocalFileSystemFileFinder {
  fun findFile(url: Url, project: Project): VirtualFile? {
    return if (url.isInLocalFileSystem) LocalFileSystem.getInstance().findFileByPath(url.path) else null
  }
}
