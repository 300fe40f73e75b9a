package com.intellij.javascript.debugger.sourcemap

import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

/** The path when it names an existing regular file, else null. */
fun regularFile(path: String): Path? {
  val file = try {
    Path.of(path)
  }
  catch (e: InvalidPathException) {
    return null
  }
  return if (Files.isRegularFile(file)) file else null
}
