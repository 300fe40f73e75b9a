// Stand-in for the debugger library's source map decoder (source map v3: sources, names, base64 VLQ mappings).
package org.jetbrains.debugger.sourcemap

import com.google.gson.JsonParser
import com.intellij.util.Url
import com.intellij.util.Urls

/** Decodes the map; null when it is not a valid version 3 map. Sources are resolved against the map's URL. */
fun decodeSourceMapSafely(text: CharSequence, trimFileScheme: Boolean, baseUrl: Url, baseUrlIsFile: Boolean): SourceMap? = try {
  // The trimFileScheme argument is ignored in this stub, unlike the library's decoder, which
  // passes it on to how source URLs are resolved.
  decodeSourceMap(text.toString(), baseUrl, baseUrlIsFile)
}
catch (e: Exception) {
  null
}

private fun decodeSourceMap(text: String, baseUrl: Url, baseUrlIsFile: Boolean): SourceMap? {
  val json = JsonParser.parseString(text).asJsonObject
  if (json.get("version")?.asInt != 3) return null
  val sourceRoot = json.get("sourceRoot")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
  val rawSources = json.getAsJsonArray("sources")?.map { if (it.isJsonNull) "" else it.asString }.orEmpty()
  val names = json.getAsJsonArray("names")?.map { it.asString }.orEmpty()
  val contents = json.getAsJsonArray("sourcesContent")?.map { if (it.isJsonNull) null else it.asString }
  val base = if (baseUrlIsFile) baseUrl.path.substringBeforeLast('/', "") else baseUrl.path.trimEnd('/')
  val urls = rawSources.map { resolveSource(sourceRoot + it, baseUrl, base) }.toTypedArray()

  val entries = ArrayList<MappingEntry>()
  var source = 0
  var sourceLine = 0
  var sourceColumn = 0
  var name = 0
  for ((line, segmentsText) in json.get("mappings").asString.split(';').withIndex()) {
    var column = 0
    for (segment in segmentsText.split(',')) {
      if (segment.isEmpty()) continue
      val values = decodeVlq(segment)
      column += values[0]
      if (values.size >= 4) {
        source += values[1]
        sourceLine += values[2]
        sourceColumn += values[3]
        var entryName: String? = null
        if (values.size >= 5) {
          name += values[4]
          entryName = names.getOrNull(name)
        }
        entries.add(MappingEntry(line, column, source, sourceLine, sourceColumn, entryName))
      }
    }
  }
  val bySource = Array(urls.size) { index ->
    Mappings(entries.filter { it.source == index }.sortedWith(compareBy({ it.sourceLine }, { it.sourceColumn })), false)
  }
  return SourceMap(json.get("file")?.asString, Mappings(entries, true), bySource, SourceResolver(urls, rawSources), contents, names.isNotEmpty())
}

private fun resolveSource(source: String, baseUrl: Url, basePath: String): Url {
  if (source.contains("://")) return Urls.parseEncoded(source) ?: Urls.newUri(null, source)
  if (source.startsWith("/")) return if (baseUrl.isInLocalFileSystem) Urls.newLocalFileUrl(source) else Urls.newUrl(baseUrl.scheme!!, baseUrl.authority ?: "", source)
  val segments = ArrayList(basePath.split('/'))
  for (part in source.split('/')) {
    when (part) {
      ".", "" -> {}
      ".." -> if (segments.size > 1) segments.removeAt(segments.size - 1)
      else -> segments.add(part)
    }
  }
  val path = segments.joinToString("/")
  return if (baseUrl.isInLocalFileSystem) Urls.newLocalFileUrl(path) else Urls.newUrl(baseUrl.scheme!!, baseUrl.authority ?: "", path)
}

private const val BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

private fun decodeVlq(segment: String): IntArray {
  val result = ArrayList<Int>()
  var value = 0
  var shift = 0
  for (c in segment) {
    val digit = BASE64.indexOf(c)
    value += (digit and 31) shl shift
    if (digit and 32 != 0) {
      shift += 5
    }
    else {
      result.add(if (value and 1 == 1) -(value shr 1) else value shr 1)
      value = 0
      shift = 0
    }
  }
  return result.toIntArray()
}
