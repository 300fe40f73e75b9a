// Stand-in for the debugger library's LineBreakpointManager: keeps the IDE's line breakpoints and the VM breakpoints
// set for them in step, and runs to a position through temporary breakpoints.
package org.jetbrains.debugger

import com.intellij.openapi.util.Ref
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

abstract class LineBreakpointManager(private val debugProcess: DebugProcessImpl<*>) {
  private val ideToVmBreakpoints = ConcurrentHashMap<XLineBreakpoint<*>, MutableList<Breakpoint>>()
  private val vmToIdeBreakpoints = ConcurrentHashMap<Breakpoint, MutableList<XLineBreakpoint<*>>>()
  private val runToLocationBreakpoints = CopyOnWriteArrayList<Breakpoint>()

  /** The VM locations of an IDE breakpoint. */
  protected abstract fun getLocations(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Location>

  /** The locations of a source position to run to. */
  protected abstract fun getLocations(vm: Vm, position: XSourcePosition): List<Location>

  protected open fun createTarget(location: Location): BreakpointTarget =
    if (location.script is WipScriptIdHolder) BreakpointTarget.ScriptId((location.script as WipScriptIdHolder).scriptId)
    else BreakpointTarget.ScriptName(location.url)

  open fun isAnyFirstLineBreakpoint(breakpoint: Breakpoint): Boolean = false

  fun isRunToCursorBreakpoint(breakpoint: Breakpoint): Boolean = runToLocationBreakpoints.contains(breakpoint)

  fun getVmBreakpoints(vm: Vm, breakpoint: XLineBreakpoint<*>): Collection<Breakpoint> =
    ideToVmBreakpoints[breakpoint].orEmpty().filter { vm.breakpointManager.breakpoints.contains(it) }

  fun getIdeBreakpoints(breakpoint: Breakpoint): List<XLineBreakpoint<*>> = vmToIdeBreakpoints[breakpoint].orEmpty()

  fun setBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    setBreakpoint(vm, breakpoint, getLocations(vm, breakpoint))
  }

  @JvmOverloads
  fun setBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>, locations: List<Location>, promiseRef: Ref<Promise<*>>? = null) {
    val condition = if (processConditionsAtIdeSide()) null else breakpoint.conditionExpression?.expression
    // A breakpoint without locations is kept too, so that updateAllBreakpoints sets it once it has some.
    val vmBreakpoints = ideToVmBreakpoints.computeIfAbsent(breakpoint) { CopyOnWriteArrayList() }
    for (location in locations) {
      val vmBreakpoint = vm.breakpointManager.setBreakpoint(createTarget(location), location.line, location.column, location.url, condition)
      vmBreakpoints.add(vmBreakpoint)
      vmToIdeBreakpoints.computeIfAbsent(vmBreakpoint) { CopyOnWriteArrayList() }.add(breakpoint)
    }
    promiseRef?.set(Promises.resolvedPromise(null))
  }

  private fun processConditionsAtIdeSide(): Boolean = true

  fun doRemoveBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    val vmBreakpoints = ideToVmBreakpoints[breakpoint] ?: return
    for (vmBreakpoint in vmBreakpoints.toList()) {
      if (vm.breakpointManager.breakpoints.contains(vmBreakpoint)) {
        vmBreakpoints.remove(vmBreakpoint)
        vmToIdeBreakpoints.remove(vmBreakpoint)
        vm.breakpointManager.remove(vmBreakpoint)
      }
    }
    if (vmBreakpoints.isEmpty()) ideToVmBreakpoints.remove(breakpoint)
  }

  fun removeAllBreakpoints(vm: Vm): Promise<*> {
    ideToVmBreakpoints.clear()
    vmToIdeBreakpoints.clear()
    runToLocationBreakpoints.clear()
    return vm.breakpointManager.removeAll()
  }

  /** Sets every known breakpoint again, for example after the URL mappings changed. */
  fun updateAllBreakpoints(vm: Vm) {
    for (breakpoint in ideToVmBreakpoints.keys.toList()) {
      doRemoveBreakpoint(vm, breakpoint)
      setBreakpoint(vm, breakpoint)
    }
  }

  /** Puts temporary breakpoints at the position and resumes; they go once the VM stops there. */
  fun runToLocation(position: XSourcePosition, vm: Vm) {
    clearRunToLocationBreakpoints(vm)
    for (location in getLocations(vm, position)) {
      runToLocationBreakpoints.add(vm.breakpointManager.setBreakpoint(createTarget(location), location.line, location.column, location.url))
    }
    vm.suspendContextManager.continueVm(StepAction.CONTINUE)
  }

  fun clearRunToLocationBreakpoints(vm: Vm) {
    for (breakpoint in runToLocationBreakpoints) {
      vm.breakpointManager.remove(breakpoint)
    }
    runToLocationBreakpoints.clear()
  }
}

/** A script that breakpoints can name by its id in the VM. */
interface WipScriptIdHolder {
  val scriptId: String
}
