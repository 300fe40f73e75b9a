// Stand-in for the debugger library's WIP VM: a page or Node.js process debugged over the Chrome DevTools protocol.
package org.jetbrains.wip

import com.github.kklisura.cdt.protocol.types.debugger.SetPauseOnExceptionsState
import com.github.kklisura.cdt.services.ChromeDevToolsService
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointListener
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.ExceptionCatchMode
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptBase
import org.jetbrains.debugger.ScriptManager
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextManager
import org.jetbrains.debugger.Vm
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import com.github.kklisura.cdt.protocol.types.debugger.Location as CdpLocation

/** Runs a protocol command now; its result or failure becomes the promise's. */
internal fun <T> command(block: () -> T): Promise<T> {
  val result = AsyncPromise<T>()
  try {
    result.setResult(block())
  }
  catch (e: Throwable) {
    result.setError(e)
  }
  return result
}

/** A script URL as the protocol gives it: file URLs become local file URLs, "vm" URLs name scripts without one. */
internal fun parseScriptUrl(url: String, scriptId: String): Url {
  if (url.isEmpty()) return Urls.newUri("vm", "VM$scriptId")
  if (url.contains("://")) return Urls.parseEncoded(url) ?: Urls.newUri(null, url)
  val colon = url.indexOf(':')
  return if (colon > 1) Urls.newUri(url.substring(0, colon), url.substring(colon + 1)) else Urls.newLocalFileUrl(url)
}

/** A URL as the protocol expects it: local files as file URLs. */
internal fun toProtocolUrl(url: Url): String = if (url.isInLocalFileSystem && url.scheme == null) "file://" + Urls.newLocalFileUrl(url.path).toExternalForm() else url.toExternalForm()

/** The protocol's stack trace as the library's value; an async parent trace becomes the parent. */
internal fun stackTraceValue(trace: com.github.kklisura.cdt.protocol.types.runtime.StackTrace): org.jetbrains.wip.protocol.runtime.StackTraceValue =
  object : org.jetbrains.wip.protocol.runtime.StackTraceValue {
    override fun callFrames() = trace.callFrames.orEmpty().map { frame ->
      object : org.jetbrains.wip.protocol.runtime.CallFrameValue {
        override fun functionName(): String = frame.functionName ?: ""
        override fun scriptId(): String = frame.scriptId
        override fun url(): String = frame.url ?: ""
        override fun getLineNumber(): Int = frame.lineNumber ?: 0
        override fun getColumnNumber(): Int = frame.columnNumber ?: 0
      }
    }

    override fun getDescription(): String? = trace.description

    override fun getParent() = trace.parent?.let(::stackTraceValue)
  }

abstract class WipVm(val connection: WipConnection, val devTools: ChromeDevToolsService, private val name: String) : Vm {
  override val debugListener: DebugEventListener
    get() = connection.dispatcher

  val valueManager = WipValueManager(this)

  override val scriptManager = WipScriptManager(this)

  override val breakpointManager = WipBreakpointManager(this)

  override val suspendContextManager = WipSuspendContextManager(this)

  override val evaluateContext: EvaluateContext = WipEvaluateContext(this, null)

  override val childVMs: MutableList<Vm> = CopyOnWriteArrayList()

  override fun getPresentableName(): String = name

  @Volatile
  private var mainContextId: Int? = null

  /** Turns on the Runtime and Debugger domains and starts listening to their events. */
  internal open fun initDomains() {
    val debugger = devTools.debugger
    debugger.onScriptParsed { event ->
      val script = WipScript(event.scriptId, parseScriptUrl(event.url ?: "", event.scriptId), event.startLine ?: 0, event.startColumn ?: 0,
                             event.endLine ?: 0)
      scriptManager.scripts[event.scriptId] = script
      debugListener.scriptAdded(this, script, event.sourceMapURL)
    }
    devTools.addEventListener("Debugger", "paused", { event: Any -> suspendContextManager.paused(event as WipEvents.Paused) }, WipEvents.Paused::class.java)
    debugger.onResumed {
      suspendContextManager.resumed()
    }
    debugger.onBreakpointResolved { event -> breakpointManager.resolved(event.breakpointId) }
    devTools.runtime.onExecutionContextCreated { event ->
      if (mainContextId == null) mainContextId = event.context.id
    }
    devTools.runtime.onExecutionContextDestroyed { event ->
      // A Node.js program whose main context has ended waits for the debugger to leave; the connection is closed for it.
      if (this is NodeWipVm && event.executionContextId == mainContextId) Thread({ connection.detachAndClose() }, "WIP detach").start()
    }
    devTools.runtime.onConsoleAPICalled { event ->
      debugListener.consoleMessage(this, event.type?.name?.lowercase()?.replace("_", "") ?: "log", event.args.orEmpty().map { valueManager.createValue(it) },
                                   event.stackTrace?.let(::stackTraceValue))
    }
    devTools.runtime.onExecutionContextsCleared {
      scriptManager.scripts.clear()
      debugListener.scriptsCleared()
    }
    devTools.runtime.enable()
    debugger.enable()
  }

  /** Lets a program started paused (node --inspect-brk) run on once breakpoints are set. */
  open fun ready() {
    try {
      devTools.runtime.runIfWaitingForDebugger()
    }
    catch (ignored: Exception) {
    }
  }

  override fun toString(): String = name
}

/** A browser page. */
class BrowserWipVm(connection: WipConnection, devTools: ChromeDevToolsService, name: String) : WipVm(connection, devTools, name)

/** A Node.js process. */
class NodeWipVm(connection: WipConnection, devTools: ChromeDevToolsService, name: String) : WipVm(connection, devTools, name)

class WipScript(val id: String, url: Url, line: Int, column: Int, endLine: Int)
  : ScriptBase(if (url.scheme == "node") Script.Type.NATIVE else Script.Type.NORMAL, url, line, column, endLine), org.jetbrains.debugger.WipScriptIdHolder {
  override val scriptId: String
    get() = id
}

class WipScriptManager(private val vm: WipVm) : ScriptManager {
  internal val scripts = ConcurrentHashMap<String, WipScript>()
  private val sources = ConcurrentHashMap<String, Promise<String>>()

  override fun getSource(script: Script): Promise<String> {
    val id = (script as WipScript).id
    return sources.computeIfAbsent(id) { command { vm.devTools.debugger.getScriptSource(id).scriptSource } }
  }

  override fun hasSource(script: Script): Boolean = sources[(script as WipScript).id]?.isSucceeded == true

  override fun getScript(frame: CallFrame): Script? = (frame as? WipCallFrame)?.scriptId?.let { scripts[it] }

  override fun findScriptById(id: String): Script? = scripts[id]

  override fun findScriptByUrl(rawUrl: String): Script? = scripts.values.firstOrNull { it.url.toExternalForm() == rawUrl || toProtocolUrl(it.url) == rawUrl }

  override fun forEachScript(scriptProcessor: (Script) -> Boolean) {
    for (script in scripts.values) {
      if (!scriptProcessor(script)) return
    }
  }
}

class WipBreakpoint(override val target: BreakpointTarget,
                    override val line: Int,
                    override val column: Int,
                    override val condition: String?) : Breakpoint {
  @Volatile
  var id: String? = null

  @Volatile
  var locationCount = 0

  override val enabled: Boolean
    get() = true

  override val isResolved: Boolean
    get() = locationCount > 0

  override fun toString(): String = "$target:$line:$column"
}

class WipBreakpointManager(private val vm: WipVm) : BreakpointManager {
  private val idToBreakpoint = ConcurrentHashMap<String, WipBreakpoint>()
  private val all = CopyOnWriteArrayList<WipBreakpoint>()
  private val listeners = CopyOnWriteArrayList<BreakpointListener>()

  @Volatile
  private var breakOnFirstStatement = false

  override val breakpoints: Iterable<Breakpoint>
    get() = all

  override fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int, url: Url?, condition: String?, ignoreCount: Int): Breakpoint {
    val breakpoint = WipBreakpoint(target, line, column, condition)
    // Every call adds a new breakpoint and sets it in the VM, even for a target, line, column and
    // condition already set. The library's BreakpointManagerBase instead hands back the breakpoint
    // that already exists for such a duplicate.
    all.add(breakpoint)
    val debugger = vm.devTools.debugger
    val effectiveColumn = if (column < 0) null else column
    try {
      if (target is BreakpointTarget.ScriptId) {
        val location = CdpLocation()
        location.scriptId = target.id
        location.lineNumber = line
        location.columnNumber = effectiveColumn
        val result = debugger.setBreakpoint(location, condition)
        breakpoint.id = result.breakpointId
        breakpoint.locationCount = 1
      }
      else {
        val result = when (target) {
          is BreakpointTarget.ScriptName -> debugger.setBreakpointByUrl(line, toProtocolUrl(target.url), null, null, effectiveColumn, condition)
          else -> debugger.setBreakpointByUrl(line, null, target.toString(), null, effectiveColumn, condition)
        }
        breakpoint.id = result.breakpointId
        breakpoint.locationCount = result.locations?.size ?: 0
      }
      breakpoint.id?.let { idToBreakpoint[it] = breakpoint }
      if (breakpoint.isResolved) listeners.forEach { it.resolved(breakpoint) }
    }
    catch (e: Exception) {
      listeners.forEach { it.errorOccurred(breakpoint, e.message) }
    }
    return breakpoint
  }

  internal fun resolved(id: String) {
    val breakpoint = idToBreakpoint[id] ?: return
    breakpoint.locationCount++
    listeners.forEach { it.resolved(breakpoint) }
  }

  internal fun findById(id: String): WipBreakpoint? = idToBreakpoint[id]

  override fun remove(breakpoint: Breakpoint): Promise<*> {
    all.remove(breakpoint)
    val id = (breakpoint as WipBreakpoint).id ?: return Promises.resolvedPromise(null)
    idToBreakpoint.remove(id)
    return command { vm.devTools.debugger.removeBreakpoint(id) }
  }

  /**
   * The removals are started but not awaited, so the promise returned here is already resolved.
   * The library's removeAll instead returns a promise that settles once all the removals do.
   */
  override fun removeAll(): Promise<*> {
    for (breakpoint in all) {
      remove(breakpoint)
    }
    return Promises.resolvedPromise(null)
  }

  override fun addBreakpointListener(listener: BreakpointListener) {
    listeners.add(listener)
  }

  override fun setBreakOnException(catchMode: ExceptionCatchMode): Promise<*> = command {
    vm.devTools.debugger.setPauseOnExceptions(when (catchMode) {
                                               ExceptionCatchMode.ALL -> SetPauseOnExceptionsState.ALL
                                               ExceptionCatchMode.UNCAUGHT -> SetPauseOnExceptionsState.UNCAUGHT
                                               ExceptionCatchMode.NONE -> SetPauseOnExceptionsState.NONE
                                             })
  }

  override fun setBreakOnFirstStatement() {
    breakOnFirstStatement = true
    command { vm.devTools.debugger.setInstrumentationBreakpoint(com.github.kklisura.cdt.protocol.types.debugger.SetInstrumentationBreakpointInstrumentation.BEFORE_SCRIPT_EXECUTION) }
  }

  /** A pause before the program's first statement: Node.js's break on start, or a browser's before-script instrumentation pause. */
  override fun isBreakOnFirstStatement(context: SuspendContext<*>): Boolean {
    val reason = (context as WipSuspendContext).reason
    return reason == "Break on start" || (breakOnFirstStatement && reason == "instrumentation")
  }
}

class WipSuspendContextManager(private val vm: WipVm) : SuspendContextManager<WipCallFrame> {
  @Volatile
  override var context: WipSuspendContext? = null
    private set

  internal fun paused(event: WipEvents.Paused) {
    vm.valueManager.clearCaches()
    val context = WipSuspendContext(vm, event)
    this.context = context
    vm.debugListener.suspended(context)
  }

  internal fun resumed() {
    context = null
    vm.debugListener.resumed(vm)
  }

  override fun continueVm(stepAction: StepAction, stepCount: Int): Promise<*> = command {
    val debugger = vm.devTools.debugger
    when (stepAction) {
      StepAction.CONTINUE -> debugger.resume()
      StepAction.IN -> debugger.stepInto()
      StepAction.OVER -> debugger.stepOver()
      StepAction.OUT -> debugger.stepOut()
    }
  }

  override fun suspend(): Promise<*> = command { vm.devTools.debugger.pause() }

  override fun continueToLocation(location: Location): Promise<*> = command {
    val script = location.script as? WipScript ?: vm.scriptManager.findScriptByUrl(toProtocolUrl(location.url)) as WipScript
    val cdpLocation = CdpLocation()
    cdpLocation.scriptId = script.id
    cdpLocation.lineNumber = location.line
    cdpLocation.columnNumber = if (location.column < 0) null else location.column
    vm.devTools.debugger.continueToLocation(cdpLocation)
  }
}
