// Stand-in for the debugger library's Location: a position in a script by URL (and script when known).
package org.jetbrains.debugger

import com.intellij.util.Url

class Location(val url: Url, val line: Int, val column: Int = -1, val script: Script? = null) {
  constructor(script: Script, line: Int, column: Int) : this(script.url, line, column, script)

  override fun equals(other: Any?): Boolean =
    other is Location && other.url == url && other.line == line && other.column == column && other.script === script

  override fun hashCode(): Int = (url.hashCode() * 31 + line) * 31 + column

  override fun toString(): String = "$url:$line:$column"
}
