/*
 * Changes a variable's value by evaluating an assignment in the debuggee, then has the evaluate
 * context refresh once the evaluation finishes.
 */
package com.intellij.javascript.debugger

import java.util.Collections
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.ValueModifier
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.values.Value

private class MyValueModifier : ValueModifier {
  override fun setValue(variable: Variable, newValue: String, evaluateContext: EvaluateContext): Promise<*> {
    // The text is spliced in as written, so for variable x and "42" the expression is "x=42", and
    // the result is stored back on the variable.
    val promise = evaluateContext.evaluate("${variable.name}=${newValue}")
      .then {
        variable.value = it.value
      }
    return evaluateContext.refreshOnDone(promise)
  }

  override fun setValue(variable: Variable, newValue: Value, evaluateContext: EvaluateContext): Promise<*> {
    // The value is bound to the name a, so the assignment uses it directly instead of its text.
    return evaluateContext.refreshOnDone(evaluateContext.evaluate("${variable.name}= a", Collections.singletonMap("a", newValue), false))
  }

  /**
   * Reading a value through this modifier is not supported.
   */
  override fun evaluateGet(variable: Variable, evaluateContext: EvaluateContext): Nothing {
    throw UnsupportedOperationException()
  }
}
