// Stand-in for the debugger library's SuspendContextView: the XSuspendContext of a paused VM.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext

open class SuspendContextView(protected val debugProcess: DebuggerViewSupport,
                              activeStack: ExecutionStackView,
                              activeVm: Vm) : XSuspendContext() {
  @Volatile
  var activeVm: Vm = activeVm
    protected set

  @Volatile
  protected var activeStack: ExecutionStackView = activeStack

  override fun getActiveExecutionStack(): XExecutionStack = activeStack
}

internal fun createScopeContext(scope: Scope, parent: VariableContext): VariableContext = ScopeVariablesContext(scope, parent)
