/*
 * Maps a local script URL whose path runs through an .asar archive to a matching project file.
 * findFileIfAsar splits the path at ".asar/", takes a cached AsarFileSystem from getAsarFs and
 * checks that the entry is in the archive. The entry is then resolved under the archive's vfsRoot,
 * or else among filename-index candidates compared by text. getAsarFs may set vfsRoot from the
 * project package.json most like the archive's own.
 */
package com.intellij.util.io

import com.intellij.javascript.debugger.selectMostSimilarFile
import com.intellij.javascript.debugger.sourcemap.regularFile
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.io.endsWithName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import com.intellij.util.PathUtil
import com.intellij.util.SmartList
import com.intellij.util.Url
import org.jetbrains.debugger.ScriptDebuggerUrls
import java.util.concurrent.ConcurrentHashMap

open class AsarFileFinder {
  /**
   * Keyed by archive path; entries are never removed, so vfsRoot is decided once per archive.
   */
  private val pathToAsarFs = ConcurrentHashMap<String, AsarFileSystem>()

  // only the first ".asar/" segment of the path is treated as an archive
  fun findFileIfAsar(url: Url, project: Project): VirtualFile? {
    if (!url.isInLocalFileSystem) {
      return null
    }

    val scriptPath = ScriptDebuggerUrls.toFilePath(url) ?: return null
    val asarFileNameEnd = scriptPath.indexOf(".asar/")
    // Index 0, a path starting with ".asar/", is rejected along with no match.
    if (asarFileNameEnd <= 0) {
      return null
    }

    // For "/opt/app.asar/lib/main.js" the index is 8, so the archive path is "/opt/app.asar"
    // (adding 5 drops the slash) and the relative path below is "lib/main.js".
    val asarFs = getAsarFs(scriptPath.substring(0, asarFileNameEnd + 5), project) ?: return null
    val scriptRelativePath = scriptPath.substring(asarFileNameEnd + ".asar/".length)
    // An entry missing from the archive ends the lookup, even if a project file with that name
    // exists.
    val fileItem = asarFs.getFile(scriptRelativePath) ?: return null

    val vfsRoot = asarFs.vfsRoot
    if (vfsRoot != null) {
      val file = vfsRoot.findFileByRelativePath(scriptRelativePath)
      if (file != null) {
        return file
      }
    }

    val searchScope = ProjectScope.getContentScope(project)

    // Index access runs in a read action; the search matches the base name only, so candidates are
    // narrowed next.
    var files: Collection<VirtualFile> = ApplicationManager.getApplication().runReadAction(Computable { FilenameIndex.getVirtualFilesByName(project, PathUtil.getFileName(scriptRelativePath), searchScope) })
    if (files.isNotEmpty()) {
      files = SmartList<VirtualFile>().also {
        for (file in files) {
          if (file.path.endsWithName(scriptRelativePath)) {
            it.add(file)
          }
        }
      }

      if (!files.isEmpty()) {
        // Among the remaining candidates, the archive entry's text picks the closest.
        return selectMostSimilarFile(files, asarFs.loadText(fileItem))
      }
    }

    return null
  }

  open fun getAsarFs(path: String, project: Project): AsarFileSystem? {
    var asarFs = pathToAsarFs.get(path)
    if (asarFs == null) {
      // A path that is not a regular file returns null without caching, so it is checked again on
      // later calls.
      val asarFile = regularFile(path) ?: return null
      asarFs = AsarFileSystem(asarFile)

      // if at least one module contains bundled package.json from asar, then it preferred as asar root
      val packageJson = "package.json"
      val packageJsonFileRef = asarFs.getFile(packageJson)
      if (packageJsonFileRef != null) {
        val scope = ProjectScope.getContentScope(project)
        val files: Collection<VirtualFile> = ApplicationManager.getApplication().runReadAction(Computable { FilenameIndex.getVirtualFilesByName(project, packageJson, scope) })
        if (files.isNotEmpty()) {
          selectMostSimilarFile(files, asarFs.loadText(packageJsonFileRef))?.let {
            asarFs.vfsRoot = it.parent
          }
        }
      }

      // Two threads may build an instance for the same path; putIfAbsent keeps the first stored
      // one so every caller shares it.
      val existingAsarFs = pathToAsarFs.putIfAbsent(path, asarFs)
      if (existingAsarFs != null) {
        asarFs = existingAsarFs
      }
    }
    return asarFs
  }
}
