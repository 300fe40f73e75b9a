/*
 * Maps positions between original sources and generated scripts using a preloaded source-map list.
 * getGeneratedPosition goes from a source-side breakpoint position to a line in the generated
 * file. getSourceInfo goes from a JDI location in a generated file back to a source file, line and
 * column. Both return null whenever the list, a mapping or a file lookup is missing. Files are
 * resolved through a local-file-system finder created on first use.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.SourcePosition
import com.intellij.javascript.debugger.LocalFileSystemFileFinder
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.javascript.debugger.sourcemap.findMapping
import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.LocalFileUrl
import com.intellij.util.UrlImpl
import com.intellij.xdebugger.XSourcePosition
import com.sun.jdi.Location
import org.jetbrains.debugger.SourceInfo

/**
 * The value is a Lazy, so storing it under this key costs nothing until a reader calls `value`; a
 * null result means mapping is unavailable.
 */
internal val NASHORN_SOURCE_MAP_HANDLER_KEY: Key<Lazy<NashornSourceMapHandler?>> = Key.create("nashornSourceMapList")

internal class NashornSourceMapHandler(val project: Project, val sourceMapList: PreloadedSourceMapList?) {

  val fileFinder: LocalFileSystemFileFinder by lazy {
    LocalFileSystemFileFinder()
  }

  fun getGeneratedPosition(sourcePosition: XSourcePosition?): SourcePosition? {
    if (sourcePosition != null && sourceMapList != null) {
      val rawLocations = getRawLocations(project, sourceMapList, listOf(UrlImpl(sourcePosition.file.path)), sourcePosition.file, sourcePosition.line)
      if (!rawLocations.isEmpty()) {
        // Only the first raw location is used, even when the source line maps to several generated
        // places.
        val location = rawLocations[0]
        val virtualFile = fileFinder.findFile(location.url, project)
        val file = if (virtualFile == null) null else PsiManager.getInstance(project).findFile(virtualFile)
        if (file != null) {
          return SourcePosition.createFromLine(file, location.line)
        }
      }
    }
    return null
  }

  fun getSourceInfo(generatedFile: VirtualFile?, generatedLocation: Location): SourceInfo? {
    if (generatedFile == null) {
      return null
    }

    if (sourceMapList != null) {
      val map = sourceMapList.getByScript(LocalFileUrl(generatedFile.path))
      if (map != null) {
        val entry = findMapping(map, generatedLocation.lineNumber() - 1, 0)
        if (entry != null) {
          val source = map.sourceResolver.getSource(entry)
          if (source != null) {
            val sourceFile = fileFinder.findFile(source, project)
            if (sourceFile != null) {
              // The source URL is kept along with the resolved file, so callers can still tell
              // which source-map entry the position came from.
              return SourceInfo(sourceFile, entry.sourceLine, entry.sourceColumn, url = source)
            }
          }
        }
      }
    }
    return null
  }
}
