package com.intellij.javascript.debugger.nashorn

import com.google.gson.JsonParser
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.Mappings
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.SourceResolver
import java.nio.file.Path

private const val BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

/**
 * Decodes the version 3 source maps the collector finds for Nashorn breakpoints; a map that cannot
 * be read is logged for the factory that asked and skipped.
 */
internal class SourceMapCollectorDecoder(private val requestor: Any) : (CharSequence, Path) -> SourceMap? {
  override fun invoke(text: CharSequence, mapFile: Path): SourceMap? {
    return try {
      decode(text, mapFile)
    }
    catch (e: RuntimeException) {
      Logger.getInstance(requestor.javaClass).warn("Cannot decode source map $mapFile", e)
      null
    }
  }

  private fun decode(text: CharSequence, mapFile: Path): SourceMap {
    val json = JsonParser.parseString(text.toString()).asJsonObject
    val sourceRoot = json.get("sourceRoot")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    val rawSources = json.getAsJsonArray("sources").map { it.asString }
    val sourceUrls: Array<Url> = rawSources.map { Urls.newLocalFileUrl(mapFile.resolveSibling(sourceRoot).resolve(it).normalize().toString()) }.toTypedArray()

    val entries = ArrayList<MappingEntry>()
    // The fields after the generated column are relative to the previous segment's, across lines.
    val state = IntArray(4)
    json.get("mappings").asString.split(';').forEachIndexed { generatedLine, line ->
      var generatedColumn = 0
      for (segment in line.split(',')) {
        if (segment.isEmpty()) continue
        val fields = decodeVlq(segment)
        generatedColumn += fields[0]
        if (fields.size >= 4) {
          for (i in 1..3) state[i] += fields[i]
          entries.add(MappingEntry(generatedLine, generatedColumn, state[1], state[2], state[3], null))
        }
      }
    }
    val bySource = Array(rawSources.size) { index ->
      Mappings(entries.filter { it.source == index }.sortedWith(compareBy({ it.sourceLine }, { it.sourceColumn })), false)
    }
    return SourceMap(mapFile.toString(), Mappings(entries, true), bySource, SourceResolver(sourceUrls, rawSources), null, false)
  }

  private fun decodeVlq(segment: String): IntArray {
    val values = ArrayList<Int>()
    var value = 0
    var shift = 0
    for (char in segment) {
      val digit = BASE64.indexOf(char)
      require(digit >= 0) { "Bad character in mappings: $char" }
      value += (digit and 31) shl shift
      if (digit and 32 != 0) {
        shift += 5
      }
      else {
        values.add(if (value and 1 == 1) -(value shr 1) else value shr 1)
        value = 0
        shift = 0
      }
    }
    return values.toIntArray()
  }
}
