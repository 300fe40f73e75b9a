// Stand-in for the debugger library's evaluator of a frame: evaluates through the frame's EvaluateContext.
package org.jetbrains.debugger.frame

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView

open class CallFrameEvaluator(private val evaluateContext: EvaluateContext, private val context: VariableContext) : XDebuggerEvaluator() {
  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    evaluateContext.evaluate(expression, null, false)
      .onSuccess {
        if (it.wasThrown) callback.errorOccurred(it.value.valueString ?: "error")
        else callback.evaluated(VariableView(VariableImpl(expression, it.value), context))
      }
      .onError { callback.errorOccurred(it.message ?: it.toString()) }
  }
}
