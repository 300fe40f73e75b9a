// Stand-in for the debugger library's SourceMap: generated-to-source mappings of one script (source map v3).
package org.jetbrains.debugger.sourcemap

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url

class MappingEntry(val generatedLine: Int, val generatedColumn: Int, val source: Int, val sourceLine: Int, val sourceColumn: Int, val name: String?) {
  override fun toString(): String = "$generatedLine:$generatedColumn -> $source:$sourceLine:$sourceColumn"
}

/** Mappings sorted by position, on one side (generated or source). */
class Mappings(private val entries: List<MappingEntry>, private val generated: Boolean) : Iterable<MappingEntry> {
  private fun line(e: MappingEntry) = if (generated) e.generatedLine else e.sourceLine
  private fun column(e: MappingEntry) = if (generated) e.generatedColumn else e.sourceColumn

  /** The last mapping on the line at or before the column, else the line's first mapping. */
  fun get(line: Int, column: Int): MappingEntry? {
    var result: MappingEntry? = null
    for (e in entries) {
      if (line(e) != line) continue
      if (result == null || column(e) <= column) result = e
      if (column(e) > column && result != null) break
    }
    return result
  }

  fun getByLine(line: Int): List<MappingEntry> = entries.filter { line(it) == line }

  override fun iterator(): Iterator<MappingEntry> = entries.iterator()
}

class SourceResolver(val canonicalizedUrls: Array<Url>, private val rawSources: List<String>) {
  fun getSource(entry: MappingEntry): Url? = canonicalizedUrls.getOrNull(entry.source)

  fun getUrlIfLocalFile(entry: MappingEntry): Url? = getSource(entry)?.takeIf { it.isInLocalFileSystem }

  fun getRawSource(entry: MappingEntry): String? = rawSources.getOrNull(entry.source)

  /** The index of the source whose URL names the file, or -1. */
  fun findSourceIndex(file: VirtualFile, localFileUrlOnly: Boolean): Int =
    canonicalizedUrls.indexOfFirst { (!localFileUrlOnly || it.isInLocalFileSystem) && it.isInLocalFileSystem && it.path == file.path }
}

class SourceMap(val outFile: String?,
                val generatedMappings: Mappings,
                private val sourceIndexToMappings: Array<Mappings>,
                val sourceResolver: SourceResolver,
                private val sourceContents: List<String?>?,
                val hasNameMappings: Boolean) {
  val sources: Array<Url>
    get() = sourceResolver.canonicalizedUrls

  fun getSourceContent(sourceIndex: Int): String? = sourceContents?.getOrNull(sourceIndex)

  fun getSourceContent(entry: MappingEntry): String? = getSourceContent(entry.source)

  fun getRawSource(entry: MappingEntry): String? = sourceResolver.getRawSource(entry)

  fun findSourceIndex(file: VirtualFile, localFileUrlOnly: Boolean): Int = sourceResolver.findSourceIndex(file, localFileUrlOnly)

  fun findSourceMappings(sourceIndex: Int): Mappings = sourceIndexToMappings[sourceIndex]

  /** The source line of a generated position, or -1 where nothing maps. */
  fun getSourceLineByRawLocation(rawLine: Int, rawColumn: Int): Int = generatedMappings.get(rawLine, rawColumn)?.sourceLine ?: -1
}
