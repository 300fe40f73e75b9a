// Stand-in for the IDE platform's Urls: plain URL values (scheme, authority, decoded path, parameters).
package com.intellij.util

import com.intellij.openapi.vfs.VirtualFile
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object Urls {
  @JvmStatic
  fun newLocalFileUrl(path: String): Url = UrlImpl(null, null, path.replace('\\', '/'), null)

  @JvmStatic
  fun newLocalFileUrl(file: VirtualFile): Url = newLocalFileUrl(file.path)

  @JvmStatic
  fun newFromVirtualFile(file: VirtualFile): Url = if (file.isInLocalFileSystem) newLocalFileUrl(file.path) else newFromIdea(file.url)

  @JvmStatic
  fun newUri(scheme: String?, path: String): Url = UrlImpl(scheme, null, path, null)

  @JvmStatic
  @JvmOverloads
  fun newUrl(scheme: String, authority: String, path: String, parameters: String? = null): Url = UrlImpl(scheme, authority, path, parameters)

  @JvmStatic
  fun newFromIdea(url: CharSequence): Url {
    val text = url.toString()
    return if (text.startsWith("file://")) newLocalFileUrl(text.removePrefix("file://")) else parseEncoded(text) ?: newUri(null, text)
  }

  @JvmStatic
  fun newFromEncoded(url: String): Url = parseEncoded(url) ?: throw IllegalArgumentException("Malformed URL: $url")

  @JvmStatic
  fun parseEncoded(url: String): Url? = parse(url, false, true)

  @JvmStatic
  fun parseDecoded(url: String): Url? = parse(url, false, false)

  @JvmStatic
  fun parse(url: String, asLocalIfNoScheme: Boolean): Url? = parse(url, asLocalIfNoScheme, false)

  private fun parse(url: String, asLocalIfNoScheme: Boolean, encoded: Boolean): Url? {
    if (url.isEmpty()) return null
    val schemeEnd = url.indexOf("://")
    if (schemeEnd < 0) {
      return if (asLocalIfNoScheme) newLocalFileUrl(url) else null
    }
    val scheme = url.substring(0, schemeEnd)
    var rest = url.substring(schemeEnd + 3)
    if (scheme == "file") {
      return newLocalFileUrl(if (encoded) decode(rest) else rest)
    }
    var parameters: String? = null
    val paramIndex = rest.indexOfAny(charArrayOf('?', '#'))
    if (paramIndex >= 0) {
      parameters = rest.substring(paramIndex)
      rest = rest.substring(0, paramIndex)
    }
    val slash = rest.indexOf('/')
    val authority = if (slash < 0) rest else rest.substring(0, slash)
    val path = if (slash < 0) "" else rest.substring(slash)
    return UrlImpl(scheme, authority, if (encoded) decode(path) else path, parameters)
  }

  private fun decode(text: String): String = URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8)

  internal fun encodePath(path: String): String =
    path.split('/').joinToString("/") { URLEncoder.encode(it, StandardCharsets.UTF_8).replace("+", "%20") }

  /** An IDE file URL ("file://...") or any other URL. */
  @JvmStatic
  fun parseFromIdea(url: CharSequence): Url? = if (url.isEmpty()) null else newFromIdea(url)

  @JvmStatic
  fun equalsIgnoreParameters(url: Url, urls: Collection<Url>, caseSensitive: Boolean): Boolean =
    urls.any { equals(url, it, caseSensitive, true) }

  @JvmStatic
  fun equals(url1: Url?, url2: Url?, caseSensitive: Boolean, ignoreParameters: Boolean): Boolean {
    if (url1 == null || url2 == null) return url1 === url2
    val a = if (ignoreParameters) url1.trimParameters() else url1
    val b = if (ignoreParameters) url2.trimParameters() else url2
    return if (caseSensitive) a.toExternalForm() == b.toExternalForm() else a.toExternalForm().equals(b.toExternalForm(), ignoreCase = true)
  }
}

data class UrlImpl(private val scheme: String?, private val authority: String?, private val path: String, private val parameters: String?) : Url {
  override fun getPath(): String = path
  override fun isInLocalFileSystem(): Boolean = scheme == null || scheme == "file"
  override fun getScheme(): String? = scheme
  override fun getAuthority(): String? = authority
  override fun getParameters(): String? = parameters
  override fun trimParameters(): Url = if (parameters == null) this else copy(parameters = null)
  override fun resolve(subPath: String): Url = copy(path = if (path.isEmpty() || path.endsWith('/')) path + subPath else "$path/$subPath")
  override fun toDecodedForm(): String = build(path)
  override fun toExternalForm(): String = build(Urls.encodePath(path))
  override fun toString(): String = toExternalForm()

  private fun build(path: String): String = when {
    scheme == null -> path
    scheme == "file" -> "file://$path"
    else -> "$scheme://${authority.orEmpty()}$path${parameters.orEmpty()}"
  }

  /** A URL of a path with no scheme. */
  constructor(path: String) : this(null, null, path, null)
}
