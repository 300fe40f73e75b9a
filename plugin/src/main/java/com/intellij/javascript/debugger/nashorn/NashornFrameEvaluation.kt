/*
 * Runs an expression through the Nashorn debugger-support wrapper for the frame's thread and turns
 * the resulting value descriptor into a debugger Value.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.jetbrains.debugger.jdi.JdiValueManager
import com.sun.jdi.ObjectReference
import org.jetbrains.debugger.values.Value

internal fun doEvaluate(expression: String, frame: StackFrameProxyImpl, valueManager: JdiValueManager, context: EvaluationContext): Value {
  val threadReference = frame.threadProxy().threadReference
  val debuggerSupport = NashornDebuggerSupportWrapper.get(threadReference, valueManager)
  // The frame's ':scope' and ':this' locals serve as the evaluation scope and receiver; if either
  // is null, null is passed on.
  val valueDescriptor = debuggerSupport.evaluate(expression, frame.visibleValueByName(":scope") as ObjectReference?, frame.visibleValueByName(":this") as ObjectReference?, context)
  return NashornObject.createValue(threadReference, valueManager, debuggerSupport,
    debuggerSupport.getValues(valueDescriptor))
}
