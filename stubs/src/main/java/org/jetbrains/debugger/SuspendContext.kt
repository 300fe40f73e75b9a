// Stand-in for the debugger library's SuspendContext and its manager: a pause of the VM.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueManager

interface ExceptionData {
  val exceptionValue: Value

  val isUncaught: Boolean

  val exceptionMessage: String?
    get() = exceptionValue.getValueString()
}

interface SuspendContext<out CALL_FRAME : CallFrame> {
  val script: Script?

  val topFrame: CALL_FRAME?

  val frames: Promise<Array<CallFrame>>

  val exceptionData: ExceptionData?

  val breakpointsHit: List<Breakpoint>

  /** True when the VM reported breakpoint ids that no known breakpoint has. */
  val hasUnresolvedBreakpointsHit: Boolean

  val vm: Vm

  val valueManager: ValueManager
}

interface SuspendContextManager<CALL_FRAME : CallFrame> {
  val context: SuspendContext<CALL_FRAME>?

  fun continueVm(stepAction: StepAction, stepCount: Int = 1): Promise<*>

  fun suspend(): Promise<*>

  /** Runs until the given location is reached. */
  fun continueToLocation(location: Location): Promise<*>
}
