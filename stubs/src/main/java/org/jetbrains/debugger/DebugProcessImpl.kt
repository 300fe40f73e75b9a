// Stand-in for the debugger library's DebugProcessImpl: an XDebugProcess over a VM connection (stepping, resuming,
// breakpoint handlers, the VM of a suspend context).
package org.jetbrains.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.connection.VmConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

abstract class DebugProcessImpl<C : VmConnection<*>>(session: XDebugSession,
                                                     val connection: C,
                                                     private val editorsProvider: XDebuggerEditorsProvider,
                                                     private val smartStepIntoHandler: XSmartStepIntoHandler<*>?,
                                                     protected val executionResult: ExecutionResult?) : XDebugProcess(session) {
  protected val realProcessHandler: ProcessHandler?
    get() = executionResult?.processHandler

  val urlToFileCache: ConcurrentMap<Url, VirtualFile> = ConcurrentHashMap()

  @Volatile
  protected var lastStep: StepAction? = null

  @Volatile
  protected var lastCallFrame: CallFrame? = null

  @Volatile
  protected var isForceStep: Boolean = false

  @Volatile
  protected var disableDoNotStepIntoLibraries: Boolean = false

  /** Breakpoint conditions and log expressions are evaluated by the process when paused, not by the VM. */
  protected open val processBreakpointConditionsAtIdeSide: Boolean = true

  protected open val isVmStepOutCorrect: Boolean = true

  private val handlers: Array<XBreakpointHandler<*>> by lazy { createBreakpointHandlers() }

  val mainVm: Vm?
    get() = connection.vm

  val activeOrMainVm: Vm?
    get() = (session.suspendContext as? SuspendContextView)?.activeVm ?: mainVm

  val vm: Vm?
    get() = activeOrMainVm

  init {
    connection.addCloseListener { if (!session.isStopped) session.stop() }
  }

  protected abstract fun createBreakpointHandlers(): Array<XBreakpointHandler<*>>

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = handlers

  override fun getEditorsProvider(): XDebuggerEditorsProvider = editorsProvider

  override fun getSmartStepIntoHandler(): XSmartStepIntoHandler<*>? = smartStepIntoHandler

  override fun getProcessHandler(): ProcessHandler? = realProcessHandler

  /** The VM's domains are started, the breakpoints set, then a VM waiting for the debugger runs on. */
  override fun sessionInitialized() {
    connection.ready { doInitBreakpoints() }
  }

  protected open fun doInitBreakpoints() {
    mainVm?.let { beforeInitBreakpoints(it) }
    session.initBreakpoints()
  }

  protected open fun beforeInitBreakpoints(vm: Vm) {
  }

  fun getVm(context: XSuspendContext): Vm? = (context as? SuspendContextView)?.activeVm ?: mainVm

  /** Shows that the page is paused (browsers draw an overlay); nothing to show here. */
  protected fun setOverlay(context: SuspendContext<*>) {
  }

  override fun startStepOver(context: XSuspendContext?) = step(context, StepAction.OVER)

  override fun startStepInto(context: XSuspendContext?) = step(context, StepAction.IN)

  override fun startStepOut(context: XSuspendContext?) = step(context, StepAction.OUT)

  private fun step(context: XSuspendContext?, stepAction: StepAction) {
    val vm = (if (context == null) null else getVm(context)) ?: mainVm ?: return
    continueVm(vm, stepAction)
  }

  override fun resume(context: XSuspendContext?) {
    val vm = (if (context == null) null else getVm(context)) ?: mainVm ?: return
    resume(vm)
  }

  protected fun resume(vm: Vm) {
    continueVm(vm, StepAction.CONTINUE)
  }

  /** A step remembers the action and the frame it starts from; continuing forgets both. */
  protected fun continueVm(vm: Vm, stepAction: StepAction): Promise<*> {
    if (stepAction == StepAction.CONTINUE) {
      lastStep = null
      lastCallFrame = null
    }
    else {
      lastStep = stepAction
      lastCallFrame = vm.suspendContextManager.context?.topFrame
    }
    return vm.suspendContextManager.continueVm(stepAction)
  }

  override fun startPausing() {
    mainVm?.suspendContextManager?.suspend()
  }

  override fun stop() {
    stopAsync()
  }

  override fun checkCanPerformCommands(): Boolean = mainVm != null
}
