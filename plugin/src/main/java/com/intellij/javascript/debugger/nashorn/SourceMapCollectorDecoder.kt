package com.intellij.javascript.debugger.nashorn

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Urls
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import java.nio.file.Path

/**
 * Decodes the source maps the collector finds for Nashorn breakpoints, with the sources resolved
 * against the map file; a map that cannot be read is logged for the one that asked and skipped.
 */
internal class SourceMapCollectorDecoder(private val requestor: Any) : (CharSequence, Path) -> SourceMap? {
  override fun invoke(text: CharSequence, mapFile: Path): SourceMap? {
    val sourceMap = decodeSourceMapSafely(text, false, Urls.newLocalFileUrl(mapFile.toString()), true)
    if (sourceMap == null) {
      Logger.getInstance(requestor.javaClass).warn("Cannot decode source map $mapFile")
    }
    return sourceMap
  }
}
