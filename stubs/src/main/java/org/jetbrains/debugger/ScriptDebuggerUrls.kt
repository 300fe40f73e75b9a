// Stand-in for the debugger library's ScriptDebuggerUrls.
package org.jetbrains.debugger

import com.intellij.util.Url
import com.intellij.util.Urls

object ScriptDebuggerUrls {
  /** The local file path of a file URL; null for any other URL. */
  @JvmStatic
  fun toFilePath(url: Url): String? = if (url.isInLocalFileSystem) url.path else null

  @JvmStatic
  fun newLocalFileUrl(path: String): Url = Urls.newLocalFileUrl(path)

  /** A URL as a script or console names it; with asLocalIfNoScheme, a bare path is a local file. */
  @JvmStatic
  fun parse(url: String, asLocalIfNoScheme: Boolean): Url? = Urls.parse(url, asLocalIfNoScheme)
}
