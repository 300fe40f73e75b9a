/*
 * Evaluates a JavaScript expression against one suspended JVM stack frame by scheduling a command
 * on the debugger manager thread and returning a promise that this command settles later. The
 * promise gets the evaluated value wrapped in an EvaluateResult, or whatever Throwable the
 * evaluation threw.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.engine.events.DebuggerContextCommandImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.jetbrains.debugger.jdi.JdiValueManager
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.debugger.EvaluateResult

class NashornCallFrameEvaluateContext(private val frame: StackFrameProxyImpl, valueManager: JdiValueManager) : EvaluateContextBase<JdiValueManager>(valueManager) {
  public override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean): Promise<EvaluateResult> {
    val promise = AsyncPromise<EvaluateResult>()
    val managerThread = valueManager.managerThread
    managerThread.schedule(object : DebuggerContextCommandImpl(valueManager.debugProcess.getDebuggerContext()) {
      override fun threadAction(suspendContext: SuspendContextImpl) {
        try {
          // The EvaluationContextImpl is built from the suspend context handed to this command, so
          // evaluation only happens while the manager thread runs it.
          promise.setResult(EvaluateResult(doEvaluate(expression, frame, valueManager, EvaluationContextImpl(suspendContext, frame))))
        }
        catch (e: Throwable) {
          promise.setError(e)
        }
      }
    })

    // The promise is returned before the command has run, so callers must wait on it rather than
    // read it at once.
    return promise
  }
}
