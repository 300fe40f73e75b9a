// Stand-in for the debugger library's breakpoints: targets, breakpoints and their manager.
package org.jetbrains.debugger

import com.intellij.util.Url
import org.jetbrains.concurrency.Promise

abstract class BreakpointTarget {
  /** A script by its URL. */
  class ScriptName(val url: Url) : BreakpointTarget() {
    override fun toString(): String = url.toExternalForm()
    override fun equals(other: Any?): Boolean = other is ScriptName && other.url == url
    override fun hashCode(): Int = url.hashCode()
  }

  /** A script by its id in the VM. */
  class ScriptId(val id: String) : BreakpointTarget() {
    override fun toString(): String = id
    override fun equals(other: Any?): Boolean = other is ScriptId && other.id == id
    override fun hashCode(): Int = id.hashCode()
  }
}

/** Scripts whose URL matches the regular expression; toString() gives the expression. */
class ScriptRegExpBreakpointTarget(val regExp: String, val language: String? = null) : BreakpointTarget() {
  override fun toString(): String = regExp
  override fun equals(other: Any?): Boolean = other is ScriptRegExpBreakpointTarget && other.regExp == regExp
  override fun hashCode(): Int = regExp.hashCode()
}

interface Breakpoint {
  val target: BreakpointTarget

  /** Zero-based. */
  val line: Int

  val column: Int

  val condition: String?

  val enabled: Boolean

  /** True once the VM placed the breakpoint in at least one script. */
  val isResolved: Boolean
}

interface BreakpointListener {
  fun resolved(breakpoint: Breakpoint)

  fun errorOccurred(breakpoint: Breakpoint, errorMessage: String?)
}

enum class ExceptionCatchMode {
  ALL, UNCAUGHT, NONE
}

interface BreakpointManager {
  val breakpoints: Iterable<Breakpoint>

  fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int = -1, url: Url? = null, condition: String? = null,
                    ignoreCount: Int = 0): Breakpoint

  fun remove(breakpoint: Breakpoint): Promise<*>

  fun removeAll(): Promise<*>

  fun addBreakpointListener(listener: BreakpointListener)

  fun setBreakOnException(catchMode: ExceptionCatchMode): Promise<*>

  /** Pauses every new script on its first statement. */
  fun setBreakOnFirstStatement()

  fun isBreakOnFirstStatement(context: SuspendContext<*>): Boolean
}
