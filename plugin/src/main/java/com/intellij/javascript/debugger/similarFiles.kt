package com.intellij.javascript.debugger

import com.intellij.openapi.vfs.VirtualFile

/**
 * Of several candidate files, the one whose content is closest to [content]: an equal one first,
 * else the one sharing the longest common prefix and suffix with it.
 */
fun selectMostSimilarFile(files: Collection<VirtualFile>, content: ByteArray): VirtualFile? {
  var best: VirtualFile? = null
  var bestScore = -1
  for (file in files) {
    val bytes = try {
      file.contentsToByteArray()
    }
    catch (e: java.io.IOException) {
      continue
    }
    if (bytes.contentEquals(content)) {
      return file
    }
    val limit = minOf(bytes.size, content.size)
    var prefix = 0
    while (prefix < limit && bytes[prefix] == content[prefix]) prefix++
    var suffix = 0
    while (suffix < limit - prefix && bytes[bytes.size - 1 - suffix] == content[content.size - 1 - suffix]) suffix++
    if (prefix + suffix > bestScore) {
      bestScore = prefix + suffix
      best = file
    }
  }
  return best
}

fun selectMostSimilarFile(files: Collection<VirtualFile>, content: CharSequence): VirtualFile? =
  selectMostSimilarFile(files, content.toString().toByteArray(Charsets.UTF_8))
