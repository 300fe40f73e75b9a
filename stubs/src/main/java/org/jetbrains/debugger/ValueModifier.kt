// Stand-in for the debugger library's ValueModifier: sets a variable in the paused program.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.Value

interface ValueModifier {
  fun setValue(variable: Variable, newValue: String, evaluateContext: EvaluateContext): Promise<*>

  fun setValue(variable: Variable, newValue: Value, evaluateContext: EvaluateContext): Promise<*>

  fun evaluateGet(variable: Variable, evaluateContext: EvaluateContext): Promise<Value>
}
