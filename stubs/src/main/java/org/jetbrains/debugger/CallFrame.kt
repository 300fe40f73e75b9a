// Stand-in for the debugger library's CallFrame: one frame of a paused program.
package org.jetbrains.debugger

interface CallFrame {
  /** Scopes from innermost to global. */
  val variableScopes: List<Scope>

  val evaluateContext: EvaluateContext

  /** Zero-based line and column in the script. */
  val line: Int

  val column: Int

  val functionName: String?

  val isFromAsyncStack: Boolean
    get() = false

  val returnValue: Variable?
    get() = null

  /** Stays the same for one frame over steps inside it. */
  val equalityObject: Any

  val hasOnlyGlobalScope: Boolean
    get() = variableScopes.all { it.isGlobal }
}

abstract class CallFrameBase(override val functionName: String?, override val line: Int, override val column: Int) : CallFrame {
  @JvmField
  protected var scopes: Lazy<List<Scope>> = lazy { emptyList<Scope>() }

  override val variableScopes: List<Scope>
    get() = scopes.value

  // The older shape of a frame: the frame stands for itself, and its receiver comes as an AsyncResult.
  override val equalityObject: Any
    get() = this

  open fun getReceiverVariable(): com.intellij.openapi.util.AsyncResult<Variable?> = com.intellij.openapi.util.AsyncResult<Variable?>().setDone(null)
}
