// Stand-in for the debugger library's Vm: one debugged program (a page, a Node.js process, a worker).
package org.jetbrains.debugger

interface Vm {
  val debugListener: DebugEventListener

  val evaluateContext: EvaluateContext?

  val scriptManager: ScriptManager

  val breakpointManager: BreakpointManager

  val suspendContextManager: SuspendContextManager<out CallFrame>

  val childVMs: MutableList<Vm>

  fun getPresentableName(): String
}

interface DebugEventListener : java.util.EventListener {
  fun suspended(context: SuspendContext<out CallFrame>) {}

  fun resumed(vm: Vm) {}

  fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {}

  fun scriptRemoved(script: Script) {}

  fun scriptsCleared() {}

  fun errorOccurred(errorMessage: String) {}

  fun childVmAdded(childVm: Vm) {}

  fun navigated(newUrl: String) {}

  /** A call of the VM's console API (console.log and the like): its level, argument values and the stack it was called from. */
  fun consoleMessage(vm: Vm, type: String, args: List<org.jetbrains.debugger.values.Value>, stackTrace: org.jetbrains.wip.protocol.runtime.StackTraceValue?) {}
}
