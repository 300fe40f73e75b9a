// Stand-in for the debugger library's EvaluateContext: evaluates expressions in a frame or globally.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueManager

data class EvaluateResult @JvmOverloads constructor(val value: Value, val wasThrown: Boolean = false)

interface EvaluateContext {
  fun evaluate(expression: String, additionalContext: Map<String, Any>? = null, enableBreak: Boolean = false): Promise<EvaluateResult>

  /** Drops cached values once the promise is done, so changed values are loaded again. */
  fun refreshOnDone(promise: Promise<*>): Promise<*>
}

abstract class EvaluateContextBase<VALUE_MANAGER : ValueManager>(val valueManager: VALUE_MANAGER) : EvaluateContext {
  override fun refreshOnDone(promise: Promise<*>): Promise<*> = promise.then { valueManager.clearCaches() }
}
