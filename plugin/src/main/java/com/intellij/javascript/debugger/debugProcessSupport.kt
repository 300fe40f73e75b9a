package com.intellij.javascript.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.io.AsarFileFinder
import com.intellij.util.io.AsarFileSystem
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.javascript.debugger.impl.JSSmartStepIntoHandler
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.ExecutionStackView
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextView
import org.jetbrains.debugger.Vm
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XExecutionStack

internal val LOG: Logger = Logger.getInstance(JavaScriptDebugProcess::class.java)

/** The result of matching a pause to the IDE's breakpoints: the breakpoint hit, or SKIP when the pause was resumed. */
class SyntheticSuspendBreakpointInfo private constructor(val breakpoint: XBreakpoint<*>?, val isSkipped: Boolean) {
  constructor(breakpoint: XBreakpoint<*>) : this(breakpoint, false)

  companion object {
    @JvmField
    val SKIP = SyntheticSuspendBreakpointInfo(null, true)
  }
}

/** A function on the current line to step into. */
typealias FunctionStepIntoVariant = JSSmartStepIntoHandler.JSFunctionStepIntoVariant

/** Offers the functions called on the current line (through their PSI); a step into starts from the session's suspend context. */
open class JavaScriptSmartStepIntoHandler(protected val mySession: XDebugSession) : JSSmartStepIntoHandler(mySession) {
  override fun startStepInto(variant: FunctionStepIntoVariant) {
    startStepInto(variant, mySession.suspendContext)
  }

  override fun startStepInto(variant: FunctionStepIntoVariant, context: XSuspendContext?) {
  }
}

/** The top frame is the expected function when it has the variant's name. */
fun compareFunctions(process: JavaScriptDebugProcess<*>, expected: FunctionStepIntoVariant, frame: CallFrame, script: Script): Boolean {
  val name = frame.functionName ?: return false
  return name == expected.functionName || process.normalizeMemberName(name) == expected.functionName
}

/** True for sources of webpack bundles ("webpack:///src/a.js"). */
fun hasWebpackScheme(url: Url): Boolean = url.scheme == "webpack"

/**
 * Appends the path with regexp special characters escaped; when not case sensitive, each letter matches both cases.
 * A path separator matches either slash.
 */
fun escapePath(escapeSlash: Boolean, builder: StringBuilder, path: String, startIndex: Int = 0, useCaseSensitiveUrl: Boolean) {
  for (i in startIndex until path.length) {
    val c = path[i]
    when {
      c == '/' || c == '\\' -> builder.append(if (escapeSlash) "[\\/\\\\]" else "/")
      !useCaseSensitiveUrl && c.isLetter() && c.lowercaseChar() != c.uppercaseChar() ->
        builder.append('[').append(c.lowercaseChar()).append(c.uppercaseChar()).append(']')
      "\\^$.|?*+()[]{}-".indexOf(c) >= 0 -> builder.append('\\').append(c)
      else -> builder.append(c)
    }
  }
}

/**
 * A file inside an Electron .asar archive: the project's copy of it, under the archive's root the process matched to a
 * project folder, else the project file of its name and path most like the entry.
 */
fun findFileIfAsar(process: JavaScriptDebugProcess<*>, url: Url): VirtualFile? = object : AsarFileFinder() {
  override fun getAsarFs(path: String, project: Project): AsarFileSystem? = process.getAsarFs(path)
}.findFileIfAsar(url, process.session.project)

/** Shows the return value of the last method after a step. */
open class JSReturnValueManager {
  @Volatile
  var enabled: Boolean = false
    private set

  @Volatile
  var lastReturnValue: org.jetbrains.debugger.Variable? = null
    private set

  fun enable(state: Boolean) {
    enabled = state
    if (!state) lastReturnValue = null
  }

  fun updateReturnValue(context: SuspendContext<*>) {
    lastReturnValue = if (enabled) context.topFrame?.returnValue else null
  }
}

/** Marks objects for the Variables view ("Mark Object"); none is offered here. */
open class V8ValueMarkerProvider

/**
 * One suspend context for all VMs of a session: the active VM's stack, and the stacks of other paused VMs as inactive
 * threads.
 */
class JavaScriptSuspendContext(private val process: JavaScriptDebugProcess<*>, activeStack: ExecutionStackView, vm: Vm)
  : SuspendContextView(process.debuggerViewSupport, activeStack, vm) {
  private val stacks = java.util.concurrent.CopyOnWriteArrayList<ExecutionStackView>(listOf(activeStack))

  override fun getExecutionStacks(): Array<XExecutionStack> = stacks.toTypedArray()

  /** Makes the stack of the frame's VM the active one; true when that changed the active stack. */
  fun setActiveThread(frame: XStackFrame?): Boolean {
    val stack = stacks.firstOrNull { it.topFrame === frame } ?: return false
    if (stack === activeStack) return false
    activeStack = stack
    activeVm = stack.suspendContext.vm
    return true
  }

  fun pauseInactiveThread(stack: ExecutionStackView) {
    stacks.removeIf { it.suspendContext.vm == stack.suspendContext.vm }
    stacks.add(stack)
  }

  /** Drops the shown stack after its VM resumed and shows another paused one. */
  fun resumeCurrentThread() {
    resume(activeVm)
  }

  fun resume(vm: Vm) {
    stacks.removeIf { it.suspendContext.vm == vm }
    if (activeVm == vm) {
      stacks.firstOrNull()?.let {
        activeStack = it
        activeVm = it.suspendContext.vm
      }
    }
  }

  fun hasPausedThreads(): Boolean = stacks.isNotEmpty()

  /** Evaluates in the active VM's top frame; the result's text (a string's value without quotes). */
  fun evaluateExpression(expression: String): Promise<String> {
    val frame = activeVm.suspendContextManager.context?.topFrame
    val context = frame?.evaluateContext ?: activeVm.evaluateContext ?: return org.jetbrains.concurrency.rejectedPromise("No evaluation context")
    val result = AsyncPromise<String>()
    context.evaluate(expression, null, false)
      .onSuccess { if (it.wasThrown) result.setError(it.value.valueString ?: "error") else result.setResult(it.value.valueString ?: "undefined") }
      .onError { result.setError(it) }
    return result
  }
}
