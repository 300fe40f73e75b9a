// Stand-in for the IDE platform's path helpers in com.intellij.openapi.util.io.
package com.intellij.openapi.util.io

/** True when this path ends with [suffix] as whole path segments. */
fun String.endsWithName(suffix: String): Boolean {
  return endsWith(suffix) && (length == suffix.length || suffix.startsWith('/') || this[length - suffix.length - 1] == '/')
}
