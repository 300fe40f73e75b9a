// Stand-in for the debugger library's DebuggerViewSupport: what the frame and value views ask the debug process.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

interface DebuggerViewSupport {
  val vm: Vm?

  fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? = null

  fun getMemberFilter(context: VariableContext): Promise<MemberFilter> = resolvedPromise(object : MemberFilter {})
}
