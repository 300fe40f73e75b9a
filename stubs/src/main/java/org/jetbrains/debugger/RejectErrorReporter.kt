// Stand-in for the debugger library's RejectErrorReporter: reports a rejected promise to the session.
package org.jetbrains.debugger

import com.intellij.xdebugger.XDebugSession
import java.util.function.Consumer

class RejectErrorReporter @JvmOverloads constructor(private val session: XDebugSession, private val description: String? = null) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    session.reportError((if (description == null) "" else "$description: ") + (error.message ?: error.toString()))
  }
}
