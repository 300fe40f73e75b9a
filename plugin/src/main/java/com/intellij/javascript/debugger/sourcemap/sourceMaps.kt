/*
 * Links source maps to a running JavaScript debug process. It finds the generated locations of a
 * source line across the VM's loaded scripts and resolves a map reference against its script's
 * URL. It reads map text from a local file, over http(s) or from a data URI. findSourceMap and
 * loadFromDataUri give null for unreadable or malformed input, while loadFile lets IOException
 * reach its caller.
 */
package com.intellij.javascript.debugger.sourcemap

import com.google.common.collect.BiMap
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The mapping at a generated position. */
fun SourceMap.findMapping(line: Int, column: Int): MappingEntry? = generatedMappings.get(line, column)

/** The generated locations of a source line: in each script whose map lists the file. */
fun getRawLocations(process: JavaScriptDebugProcess<*>, unused: Any?, file: VirtualFile, line: Int): Iterable<Location> {
  val result = ArrayList<Location>()
  // With no VM attached the result is empty.
  val vm = process.vm ?: return result
  vm.scriptManager.forEachScript { script ->
    val map = script.sourceMap
    if (map != null) {
      // A negative index means this script's map does not list the file, so the script adds
      // nothing.
      val index = map.findSourceIndex(file, false)
      if (index >= 0) {
        // Every mapping of that source on the requested line is kept, so one source line can yield
        // several generated locations, in several scripts.
        for (entry in map.findSourceMappings(index).filter { it.sourceLine == line }) {
          result.add(Location(script.url, entry.generatedLine, entry.generatedColumn, script))
        }
      }
    }
    true
  }
  return result
}

/** The URL relative to the base (the script's URL): absolute URLs stay, paths resolve against the base's folder. */
fun canonicalizeUrl(url: String, base: Url): Url {
  // Anything containing a scheme separator is treated as absolute; text that does not parse as an
  // encoded URL is wrapped as a URI with no scheme.
  if (url.contains("://")) return Urls.parseEncoded(url) ?: Urls.newUri(null, url)
  // A root-relative path keeps the base's kind: a local file URL, or the base's scheme and
  // authority with the path replaced; base.scheme must be non-null here.
  if (url.startsWith("/")) return if (base.isInLocalFileSystem) Urls.newLocalFileUrl(url) else Urls.newUrl(base.scheme!!, base.authority ?: "", url)
  // Example: base path "/app/js/main.js" and url "../maps/m.map" give folder "/app/js" and
  // segments ["", "app", "js"]; ".." drops "js", then "maps" and "m.map" are added, giving
  // "/app/maps/m.map".
  val folder = base.path.substringBeforeLast('/', "")
  val segments = ArrayList(folder.split('/'))
  for (part in url.split('/')) {
    when (part) {
      ".", "" -> {}
      ".." -> if (segments.size > 1) segments.removeAt(segments.size - 1)
      else -> segments.add(part)
    }
  }
  val path = segments.joinToString("/")
  return if (base.isInLocalFileSystem) Urls.newLocalFileUrl(path) else Urls.newUrl(base.scheme!!, base.authority ?: "", path)
}

/** Loads and decodes a map from a local file or over http(s). */
fun findSourceMap(url: Url, process: JavaScriptDebugProcess<*>): SourceMap? {
  val text: CharSequence = try {
    if (url.isInLocalFileSystem) {
      val file = LocalFileSystem.getInstance().findFileByPath(url.path) ?: return null
      loadFile(file)
    }
    else if (url.scheme == "http" || url.scheme == "https") {
      // The http(s) body is read in the calling thread, which blocks until it arrives.
      java.net.URI(url.toExternalForm()).toURL().readText()
    }
    else return null
  }
  catch (e: IOException) {
    return null
  }
  return process.decodeSourceMap(text, url, true)
}

/**
 * Bytes are always decoded as UTF-8, whatever the file's own charset.
 */
@Throws(IOException::class)
fun loadFile(file: VirtualFile): CharSequence = String(file.contentsToByteArray(), Charsets.UTF_8)

/** The text of a data URI (base64 or plain). */
fun loadFromDataUri(dataUri: String, scriptUrl: Url): CharSequence? {
  val comma = dataUri.indexOf(',')
  // Without a comma there is no header/payload split, so the result is null.
  if (comma < 0) return null
  val header = dataUri.substring(0, comma)
  val data = dataUri.substring(comma + 1)
  return try {
    // Base64 payloads are trimmed and decoded as UTF-8 bytes; other payloads are percent-decoded
    // as UTF-8. Both decoders throw IllegalArgumentException on malformed input, which becomes
    // null below.
    if (header.endsWith(";base64")) String(Base64.getDecoder().decode(data.trim()), Charsets.UTF_8) else java.net.URLDecoder.decode(data, Charsets.UTF_8)
  }
  catch (e: IllegalArgumentException) {
    null
  }
}

/** Node.js's own modules (node:fs, internal/...), which have no file. */
fun isInternalNodeJsScript(url: Url): Boolean =
  url.scheme == "node" || (url.isInLocalFileSystem && !url.path.startsWith("/") && !url.path.contains(':') && (url.path.startsWith("internal/") || !url.path.contains('/')))
