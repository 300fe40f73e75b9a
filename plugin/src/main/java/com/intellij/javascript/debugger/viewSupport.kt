/*
 * Connects the debugger's frame and value views to a JavaScript debug process, and evaluates
 * expressions when no frame is paused. JavaScriptDebuggerViewSupport answers the views' questions
 * by asking the debug process for source info. It also acts as its own member filter, so function
 * values can be hidden through a setting. GlobalEvaluator checks that the connection has a VM with
 * an evaluate context, runs the expression there and wraps each successful result in a
 * VariableView. Each such view is backed by a GlobalVariableContext that points back to the same
 * view support and VM.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.values.ValueType

/** What the frame and value views ask the JavaScript debug process: source positions of frames, and member filters. */
open class JavaScriptDebuggerViewSupport(val debugProcess: JavaScriptDebugProcess<*>) : DebuggerViewSupport, MemberFilter {
  override val vm: Vm?
    get() = debugProcess.vm

  /**
   * With no script there is nothing to map, so the result is null. Otherwise the debug process
   * resolves the frame's function name, line and column within that script.
   */
  override fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? =
    if (script == null) null else debugProcess.getSourceInfo(frame.functionName, script, frame.line, frame.column)

  /** A frame's variables are filtered by what its source declares around the paused position. */
  override fun getMemberFilter(context: VariableContext): Promise<MemberFilter> {
    // Only a CallFrameView that has a source position gets a source-based filter. Any other
    // context, or a frame without a position, gets this object itself, so only isMemberVisible
    // applies.
    val position = (context as? CallFrameView)?.sourcePosition ?: return resolvedPromise(this)
    return MemberFilterVisitor(this, context).compute(position, resolvedPromise(this))
  }

  /** Function values are listed only while the settings show them. */
  override fun isMemberVisible(variable: Variable): Boolean =
    JavaScriptDebuggerSettings.getInstance().state.isShowFunctions || variable.value?.type != ValueType.FUNCTION
}

/** Evaluates in the VM's global context when nothing is paused; the values are kept until the console is cleared. */
class GlobalEvaluator(private val viewSupport: JavaScriptDebuggerViewSupport, private val connection: VmConnection<*>) : XDebuggerEvaluator() {
  /**
   * This is a copy-on-write list, so readers iterate over a snapshot while completed evaluations
   * append to it.
   */
  val values: MutableList<VariableView> = java.util.concurrent.CopyOnWriteArrayList()

  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    val vm = connection.vm
    val context = vm?.evaluateContext
    // A missing VM or evaluate context ends the call with "Not connected", and nothing is
    // evaluated.
    if (context == null) {
      callback.errorOccurred("Not connected")
      return
    }
    context.evaluate(expression, null, false)
      .onSuccess {
        // When the expression threw, the thrown value's string is the error text. If that string
        // is null, the text is "error".
        if (it.wasThrown) {
          callback.errorOccurred(it.value.valueString ?: "error")
        }
        else {
          // The view is tied to the VM read at the start of evaluate, not to whatever the
          // connection holds when the result arrives.
          val view = VariableView(VariableImpl(expression, it.value), GlobalVariableContext(viewSupport, vm))
          // Each successful result is appended, and nothing in this class removes entries.
          values.add(view)
          callback.evaluated(view)
        }
      }
      .onError { callback.errorOccurred(it.message ?: it.toString()) }
  }

  /**
   * This is the variable context for global results. Child values evaluate through the VM's
   * current evaluate context and filter through the shared view support.
   */
  private class GlobalVariableContext(private val viewSupport: JavaScriptDebuggerViewSupport, private val vm: Vm) : org.jetbrains.debugger.VariableContext {
    /**
     * This needs the VM to still have an evaluate context when asked, because the non-null
     * assertion throws otherwise.
     */
    override fun getEvaluateContext() = vm.evaluateContext!!

    override fun watchableAsEvaluationExpression() = true

    override fun getViewSupport(): DebuggerViewSupport = viewSupport

    override fun getVm(): Vm = vm
  }
}
