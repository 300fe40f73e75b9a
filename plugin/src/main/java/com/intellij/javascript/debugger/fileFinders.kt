package com.intellij.javascript.debugger

import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script
import java.util.concurrent.ConcurrentHashMap

/** Maps the URLs a VM names scripts by to local files, and local files to the URLs the VM knows them by. */
interface DebuggableFileFinder {
  fun findFile(url: Url, project: Project): VirtualFile?

  fun getRemoteUrls(file: VirtualFile): List<Url>

  /** Breakpoints in the file are set only through source maps. */
  fun isOnlySourceMappedBreakpoints(file: VirtualFile): Boolean = false

  /** The VM knows the file by some URL. */
  fun isDebuggable(file: VirtualFile): Boolean = getRemoteUrls(file).isNotEmpty()

  /** Where the Scripts tab opens the URL's file; null when no file is found. */
  fun findNavigatable(url: Url, project: Project): com.intellij.pom.Navigatable? =
    findFile(url, project)?.let { com.intellij.openapi.fileEditor.OpenFileDescriptor(project, it) }

  /** A remote URL can be given for the file (the run configuration's mappings). */
  fun canSetRemoteUrl(file: VirtualFile, project: Project): Boolean = false
}

/** Files on the local file system under their file URLs (Node.js and pages opened from files). */
open class DebuggableFileFinderImpl(val authority: String? = null) : DebuggableFileFinder {
  override fun findFile(url: Url, project: Project): VirtualFile? =
    if (url.isInLocalFileSystem) LocalFileSystem.getInstance().findFileByPath(url.path) else null

  override fun getRemoteUrls(file: VirtualFile): List<Url> =
    if (file.isInLocalFileSystem) listOf(Urls.newLocalFileUrl(file.path)) else emptyList()

  override fun toString(): String = "DebuggableFileFinderImpl(authority=$authority)"
}

/** A finder driven by the run configuration's mappings of local paths to remote URLs, falling back to its parent. */
class RemoteDebuggingFileFinder(mappings: BiMap<String, VirtualFile> = HashBiMap.create(), val parent: DebuggableFileFinder? = null) : DebuggableFileFinder {
  @Volatile
  var mappings: BiMap<String, VirtualFile> = mappings
    private set

  /** Replaces the mappings; true when they changed. */
  fun updateRemoteUrlMapping(list: List<RemoteUrlMappingBean>): Boolean {
    val newMappings = HashBiMap.create<String, VirtualFile>()
    for (bean in list) {
      val file = LocalFileSystem.getInstance().findFileByPath(bean.localFilePath) ?: continue
      newMappings.forcePut(bean.remoteUrl.trimEnd('/'), file)
    }
    if (newMappings == mappings) return false
    mappings = newMappings
    return true
  }

  override fun findFile(url: Url, project: Project): VirtualFile? {
    val external = url.trimParameters().toExternalForm()
    for ((remote, local) in mappings) {
      if (external == remote) return local
      if (external.startsWith("$remote/")) {
        local.findFileByRelativePath(external.substring(remote.length + 1))?.let { return it }
      }
    }
    return parent?.findFile(url, project)
  }

  override fun getRemoteUrls(file: VirtualFile): List<Url> {
    val result = ArrayList<Url>()
    for ((remote, local) in mappings) {
      if (file == local) Urls.parseEncoded(remote)?.let { result.add(it) }
      else if (file.path.startsWith(local.path + "/")) Urls.parseEncoded(remote + file.path.substring(local.path.length))?.let { result.add(it) }
    }
    return result.ifEmpty { parent?.getRemoteUrls(file) ?: emptyList() }
  }

  override fun isOnlySourceMappedBreakpoints(file: VirtualFile): Boolean = parent?.isOnlySourceMappedBreakpoints(file) ?: false

  override fun canSetRemoteUrl(file: VirtualFile, project: Project): Boolean = true

  override fun toString(): String = "RemoteDebuggingFileFinder(mappings=$mappings, parent=$parent)"
}

/**
 * Caches the finder's answers per URL, and keeps files made for source-map content so later lookups of their URLs
 * find them.
 */
class JSCachingFileFinder(val delegate: DebuggableFileFinder) {
  private val urlToFile = ConcurrentHashMap<Url, VirtualFile>()
  @Volatile
  private var fileMappings: Map<Url, VirtualFile> = emptyMap()

  fun setFileMappings(mappings: Map<Url, VirtualFile>) {
    fileMappings = mappings
  }

  fun findFile(url: Url, project: Project, findByName: Boolean, sourceContent: CharSequence?, script: Script? = null): VirtualFile? {
    val key = url.trimParameters()
    urlToFile[key]?.let { if (it.isValid) return it }
    val file = fileMappings[key] ?: delegate.findFile(key, project)
               ?: if (findByName && sourceContent != null) findByName(key, project, sourceContent) else null
    if (file != null) urlToFile[key] = file
    return file
  }

  /** Among project files of the same name, the one whose content is most like the script's. */
  private fun findByName(url: Url, project: Project, content: CharSequence): VirtualFile? {
    val name = com.intellij.util.PathUtilRt.getFileName(url.path)
    if (name.isEmpty()) return null
    val files = com.intellij.psi.search.FilenameIndex.getVirtualFilesByName(project, name, com.intellij.psi.search.ProjectScope.getContentScope(project))
    return if (files.isEmpty()) null else selectMostSimilarFile(files, content)
  }

  fun getRemoteUrls(file: VirtualFile): List<Url> = delegate.getRemoteUrls(file)

  override fun toString(): String = "JSCachingFileFinder(delegate=$delegate)"
}
