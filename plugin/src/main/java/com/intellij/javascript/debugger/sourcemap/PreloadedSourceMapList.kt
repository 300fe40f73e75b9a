package com.intellij.javascript.debugger.sourcemap

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.extension
import kotlin.io.path.readText

/**
 * Source maps found before the scripts run, by the path of the generated script they map.
 */
class PreloadedSourceMapList {
  private val byScriptPath = ConcurrentHashMap<String, SourceMap>()

  fun add(scriptUrl: Url, sourceMap: SourceMap) {
    byScriptPath[scriptUrl.path] = sourceMap
  }

  fun getByScript(scriptUrl: Url): SourceMap? = byScriptPath[scriptUrl.path]

  internal val entries: Map<String, SourceMap>
    get() = byScriptPath

  /** Each generated script's path relative to its output folder, for URL regexps of scripts not loaded yet. */
  val scriptUrlToRelativePath: MutableMap<Url, String> = ConcurrentHashMap()

  /** A map found at the URL for the generated script. */
  fun add(url: Url, map: SourceMap, scriptUrl: Url) {
    add(scriptUrl, map)
    map.outFile?.let { scriptUrlToRelativePath.putIfAbsent(scriptUrl, it) }
  }
}

/** A position in a generated script: a 0-based line and column. */
data class RawLocation(val url: Url, val line: Int, val column: Int)

/**
 * Finds the generated scripts under a folder that name a source map (a `sourceMappingURL` comment),
 * decodes their maps and puts them in the list.
 */
class SourceMapCollector(private val sourceMapList: PreloadedSourceMapList,
                         private val decoder: (text: CharSequence, mapFile: Path) -> SourceMap?,
                         private val session: XDebugSession?) {
  /** Maps decoded with local file URLs only, or not. */
  constructor(sourceMapList: PreloadedSourceMapList, filesOnlyLocal: Boolean)
    : this(sourceMapList, { text, mapFile -> decodeSourceMapSafely(text, filesOnlyLocal, Urls.newLocalFileUrl(mapFile.toString()), true) }, null)

  /** The maps under each mapped local folder, their scripts named by the remote URLs. */
  fun collect(mappings: Map<String, VirtualFile>) {
    for ((remote, local) in mappings) {
      val path = Path.of(local.path)
      if (Files.isDirectory(path)) {
        resolveSourcemaps(path, Urls.parseEncoded(remote) ?: continue)
      }
    }
  }

  /** The maps of an output folder (external ones, named by the scripts); each script's relative path is kept. */
  fun resolveSourcemaps(outDir: Path, outDirUrl: Url, sourceRoot: String, inline: Boolean, external: Boolean) {
    if (!external || !Files.isDirectory(outDir)) return
    resolveSourcemaps(outDir, outDirUrl)
    Files.walk(outDir).use { files ->
      files.filter { it.extension == "js" }.forEach {
        val relative = outDir.relativize(it).toString().replace('\\', '/')
        sourceMapList.scriptUrlToRelativePath[outDirUrl.resolve(relative)] = relative
      }
    }
  }

  fun resolveSourcemaps(root: Path, rootUrl: Url) {
    Files.walk(root).use { files ->
      files.filter { it.extension == "js" && Files.isRegularFile(it) }.forEach { script ->
        val mapName = SOURCE_MAPPING_URL.findAll(script.readText()).lastOrNull()?.groupValues?.get(1) ?: return@forEach
        val mapFile = script.resolveSibling(mapName).normalize()
        if (Files.isRegularFile(mapFile)) {
          decoder(mapFile.readText(), mapFile)?.let { sourceMapList.add(rootUrl.resolve(root.relativize(script).toString().replace('\\', '/')), it) }
        }
      }
    }
  }

  private companion object {
    val SOURCE_MAPPING_URL = Regex("""//[#@]\s*sourceMappingURL=(\S+)""")
  }
}

/** The mapping of a generated position: the last one on the line at or before the column. */
fun findMapping(map: SourceMap, line: Int, column: Int): MappingEntry? = map.generatedMappings.get(line, column)

/**
 * The positions in generated scripts that a source line maps to. The source is the file, or one of
 * the given URLs.
 */
fun getRawLocations(project: Project, sourceMapList: PreloadedSourceMapList, sourceUrls: List<Url>, file: VirtualFile, line: Int): List<RawLocation> {
  val result = ArrayList<RawLocation>()
  for ((scriptPath, map) in sourceMapList.entries) {
    val sourceIndex = map.sources.indexOfFirst { source -> source.path == file.path || sourceUrls.any { it.path == source.path } }
    if (sourceIndex != -1) {
      map.findSourceMappings(sourceIndex).getByLine(line).mapTo(result) { RawLocation(Urls.newLocalFileUrl(scriptPath), it.generatedLine, it.generatedColumn) }
    }
  }
  return result
}
