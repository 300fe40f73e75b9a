// Stand-in for the debugger library's VmConnection: the link to a VM, dispatching its events to listeners.
package org.jetbrains.debugger.connection

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import java.util.concurrent.CopyOnWriteArrayList

abstract class VmConnection<T : Vm> : Disposable {
  @Volatile
  open var vm: T? = null
    protected set

  private val listeners = CopyOnWriteArrayList<DebugEventListener>()

  fun addDebugListener(listener: DebugEventListener) {
    listeners.add(listener)
  }

  /** One listener that passes each event on to every added listener. */
  val dispatcher: DebugEventListener = object : DebugEventListener {
    override fun suspended(context: SuspendContext<out CallFrame>) = listeners.forEach { it.suspended(context) }
    override fun resumed(vm: Vm) = listeners.forEach { it.resumed(vm) }
    override fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) = listeners.forEach { it.scriptAdded(vm, script, sourceMapUrl) }
    override fun scriptRemoved(script: Script) = listeners.forEach { it.scriptRemoved(script) }
    override fun scriptsCleared() = listeners.forEach { it.scriptsCleared() }
    override fun errorOccurred(errorMessage: String) = listeners.forEach { it.errorOccurred(errorMessage) }
    override fun childVmAdded(childVm: Vm) = listeners.forEach { it.childVmAdded(childVm) }
    override fun navigated(newUrl: String) = listeners.forEach { it.navigated(newUrl) }
    override fun consoleMessage(vm: Vm, type: String, args: List<org.jetbrains.debugger.values.Value>, stackTrace: org.jetbrains.wip.protocol.runtime.StackTraceValue?) =
      listeners.forEach { it.consoleMessage(vm, type, args, stackTrace) }
  }

  abstract fun detachAndClose(): Promise<*>

  private val closeListeners = CopyOnWriteArrayList<Runnable>()

  /** Runs once the connection is closed from either side. */
  fun addCloseListener(listener: Runnable) {
    closeListeners.add(listener)
  }

  protected fun fireClosed() {
    closeListeners.forEach { it.run() }
  }

  /** Called when the debug process is ready for events: sets the breakpoints and lets the VM run. */
  open fun ready(initBreakpoints: () -> Unit) {
    initBreakpoints()
  }

  override fun dispose() {
    detachAndClose()
  }

  /** The browser the VM runs in; null for Node.js and VMs attached by host and port. */
  @Volatile
  var browser: com.intellij.ide.browsers.WebBrowser? = null
}
