/*
 * The archive header is parsed once in init into a flat map from slash-joined path to FileItem,
 * and the offset where file data starts is kept. Each loadBytes call opens the archive again and
 * reads just that file's bytes, or reads the file from the ".unpacked" folder. getFile strips
 * slashes from both ends of its argument before the lookup. vfsRoot is only stored here, for other
 * code to set and read.
 */
package com.intellij.util.io

import com.intellij.openapi.vfs.VirtualFile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.long
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

/**
 * Reads an Electron .asar archive: a pickled JSON header listing the files, then their contents.
 * Files marked "unpacked" stand in the "<archive>.unpacked" folder beside it.
 */
class AsarFileSystem(private val archive: Path) {
  class FileItem(val path: String, val offset: Long, val size: Int, val unpacked: Boolean)

  /** The project folder that holds the archive's sources, when one was found. */
  @Volatile
  var vfsRoot: VirtualFile? = null

  private val files: Map<String, FileItem>
  private val dataOffset: Long

  init {
    FileChannel.open(archive, StandardOpenOption.READ).use { channel ->
      val sizes = read(channel, 0, 16)
      // Pickle of the header size, then the header's pickle: payload size, string length, JSON text.
      val headerPickleSize = sizes.getInt(4).toLong() and 0xffffffffL
      // The JSON length is read from byte 12, and the text itself starts at byte 16.
      val jsonLength = sizes.getInt(12)
      val json = String(read(channel, 16, jsonLength).array(), Charsets.UTF_8)
      // The first pickle takes 8 bytes, so data starts after it and the header pickle. A header
      // pickle size of 1000 gives a dataOffset of 1008, and a file at offset 20 is then read from
      // byte 1028.
      dataOffset = 8 + headerPickleSize
      files = HashMap<String, FileItem>().also { collect(Json.parseToJsonElement(json).jsonObject, "", it) }
    }
  }

  private fun collect(node: JsonObject, prefix: String, result: MutableMap<String, FileItem>) {
    // A node without "files" adds nothing.
    val children = node["files"]?.jsonObject ?: return
    for ((name, value) in children) {
      val child = value.jsonObject
      val path = if (prefix.isEmpty()) name else "$prefix/$name"
      // Entries with "files" are folders and are walked recursively; entries with "size" are
      // files; any other entry is skipped.
      if (child.containsKey("files")) {
        collect(child, path, result)
      }
      else if (child.containsKey("size")) {
        val unpacked = child["unpacked"]?.jsonPrimitive?.booleanOrNull ?: false
        // The offset is read as a JSON string's content and then parsed; a missing offset counts
        // as 0.
        val offset = child["offset"]?.jsonPrimitive?.content?.toLong() ?: 0
        // The size is narrowed from Long to Int, and the containsKey check above guarantees the
        // key exists.
        result[path] = FileItem(path, offset, child["size"]!!.jsonPrimitive.long.toInt(), unpacked)
      }
    }
  }

  /**
   * trim removes every leading and trailing '/', so "/a/b.js/" looks up "a/b.js".
   */
  fun getFile(relativePath: String): FileItem? = files[relativePath.trim('/')]

  fun loadBytes(file: FileItem): ByteArray {
    if (file.unpacked) {
      // The item's slash-joined path is resolved inside the "<archive>.unpacked" folder that sits
      // beside the archive.
      return Files.readAllBytes(archive.resolveSibling(archive.fileName.toString() + ".unpacked").resolve(file.path))
    }
    FileChannel.open(archive, StandardOpenOption.READ).use { return read(it, dataOffset + file.offset, file.size).array() }
  }

  fun loadText(file: FileItem): CharSequence = String(loadBytes(file), Charsets.UTF_8)

  private fun read(channel: FileChannel, position: Long, size: Int): ByteBuffer {
    // Little-endian order matters only for the getInt calls in init.
    val buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
    while (buffer.hasRemaining()) {
      // A positional read does not move the channel's position, so the buffer's own position picks
      // where each partial read continues. A return of -1 before the buffer is full means the
      // archive is shorter than the header says.
      if (channel.read(buffer, position + buffer.position()) < 0) {
        throw java.io.EOFException("Truncated archive $archive")
      }
    }
    // The buffer is only returned once it is full, so array() holds exactly the bytes that were
    // read.
    return buffer.flip()
  }
}
