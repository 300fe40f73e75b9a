/*
 * Builds a small asar archive on disk, opens a project that holds two copies of one archived
 * script, and checks what AsarFileFinder returns for an archived script, an archived text, a
 * missing entry and a path outside any archive. writeAsar lays out the JSON header tree and the
 * data blob in one pass, so each entry's offset is the blob's length just before that entry's
 * bytes. The project is opened before the finder is used and is closed in finally even when an
 * assertion fails.
 */
package com.intellij.util.io

import com.intellij.openapi.project.ProjectManager
import com.intellij.util.Urls
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path

class AsarFileFinderTest {
  /** Writes an archive as Electron does: the header size pickle, the header JSON pickle, then the contents. */
  fun writeAsar(file: Path, entries: Map<String, String>) {
    // Holds the entries' contents back to back; its size before each write becomes that entry's
    // offset.
    val data = ByteArrayOutputStream()
    val tree = linkedMapOf<String, Any>()
    for ((path, text) in entries) {
      // Walks down from the root, creating one nested map per directory segment; for "lib/a.js"
      // the parts are ["lib", "a.js"], so only "lib" becomes a map.
      var node = tree
      val parts = path.split('/')
      for (dir in parts.dropLast(1)) {
        @Suppress("UNCHECKED_CAST")
        node = (node.getOrPut(dir) { linkedMapOf<String, Any>() }) as LinkedHashMap<String, Any>
      }
      val bytes = text.toByteArray()
      // A leaf is stored as finished JSON text with the offset quoted as a string; a.js is 29
      // bytes at offset "0", so b.js gets size 3 and offset "29".
      node[parts.last()] = """{"size":${bytes.size},"offset":"${data.size()}"}"""
      data.write(bytes)
    }
    // Renders every level as {"files":{...}} and tells leaves from folders by their type, String
    // versus map, recursing so each folder gets its own "files" object.
    fun json(node: Map<String, Any>): String = node.entries.joinToString(",", "{\"files\":{", "}}") { (name, value) ->
      "\"$name\":" + if (value is String) value else @Suppress("UNCHECKED_CAST") json(value as Map<String, Any>)
    }
    val header = json(tree).toByteArray()
    // Rounds the header length up to a multiple of 4, so 70 bytes become 72 and 72 stays 72.
    val padded = (header.size + 3) / 4 * 4
    val buffer = ByteBuffer.allocate(16 + padded).order(ByteOrder.LITTLE_ENDIAN)
    // Four little-endian ints: 4, then 8 + padded, the byte count of the second pickle (its 4-byte
    // payload size, the 4-byte string length and the padded JSON), then 4 + padded, that pickle's
    // payload size, and then the JSON's real length; 16 + padded bytes in all.
    buffer.putInt(4).putInt(8 + padded).putInt(4 + padded).putInt(header.size).put(header)
    // The contents follow the header directly, and entry offsets count from the end of the header.
    Files.write(file, buffer.array() + data.toByteArray())
  }

  @Test
  fun `a script inside an asar archive is matched to the most similar project file`(@TempDir dir: Path) {
    val archive = dir.resolve("app.asar")
    // Only lib/a.js has project copies; lib/b.js is used to read text straight out of the archive.
    writeAsar(archive, mapOf("lib/a.js" to "function a() {\n  return 1;\n}\n", "lib/b.js" to "b()"))
    val projectDir = dir.resolve("project")
    Files.createDirectories(projectDir.resolve("old/lib"))
    Files.createDirectories(projectDir.resolve("src/lib"))
    // This copy differs from the archived one in the returned value and an extra comment line, so
    // the test expects the identical copy under src to be chosen.
    Files.writeString(projectDir.resolve("old/lib/a.js"), "function a() {\n  return 0;\n}\n// old\n")
    Files.writeString(projectDir.resolve("src/lib/a.js"), "function a() {\n  return 1;\n}\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(projectDir)
    try {
      val finder = AsarFileFinder()
      val found = finder.findFileIfAsar(Urls.newLocalFileUrl("$archive/lib/a.js"), project)
      assertEquals(projectDir.resolve("src/lib/a.js").toString(), found?.path)
      // Reads b.js back through the archive's file system: 3 bytes at offset 29, which must equal
      // "b()".
      assertEquals("b()", finder.getAsarFs(archive.toString(), project)!!.let { it.loadText(it.getFile("lib/b.js")!!) }.toString())
      // A name that is not in the header yields null.
      assertNull(finder.findFileIfAsar(Urls.newLocalFileUrl("$archive/lib/missing.js"), project))
      // A path that does not pass through an .asar file yields null.
      assertNull(finder.findFileIfAsar(Urls.newLocalFileUrl("$dir/plain/lib/a.js"), project))
    }
    finally {
      // Closing in finally keeps a failed assertion from leaving the project open for the next
      // test.
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
