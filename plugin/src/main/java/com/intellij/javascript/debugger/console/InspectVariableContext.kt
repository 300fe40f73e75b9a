/*
 * Supplies the variable context for inspecting values in a console message, taking the VM, its
 * evaluation context and its view support from the given message builder.
 */
package com.intellij.javascript.debugger.console

import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.Vm

class InspectVariableContext(private val messageBuilder: WebConsoleView.MessageBuilder) : VariableContext {
  override fun getEvaluateContext(): EvaluateContext {
    val evaluateContext = messageBuilder.messageVm.evaluateContext
    // Throws IllegalStateException naming the VM and its class when the VM has no global
    // evaluation context.
    checkNotNull(evaluateContext) { "global evaluation context is null, vm " + messageBuilder.messageVm + ", vm class " + messageBuilder.messageVm.javaClass.name }
    return evaluateContext
  }

  override fun watchableAsEvaluationExpression() = false

  override fun getViewSupport(): DebuggerViewSupport {
    return messageBuilder.debugProcess.debuggerViewSupport
  }

  override fun getVm(): Vm {
    return messageBuilder.messageVm
  }
}
