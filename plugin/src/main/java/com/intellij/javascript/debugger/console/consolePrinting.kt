package com.intellij.javascript.debugger.console

import com.intellij.execution.console.BaseConsoleExecuteActionHandler
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.util.Key
import com.intellij.util.Consumer
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import com.jetbrains.javascript.debugger.ConsoleMessage
import com.jetbrains.javascript.debugger.ConsolePrinter
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.StackTraceValue

/** The frame's innermost local scope. */
fun CallFrame.getLocalScope(): Scope? = variableScopes.firstOrNull { it.type == Scope.Type.LOCAL }

/** Records one console message as tasks, replayed into a console printer by print. */
abstract class ConsoleMessageBuilder(private val console: WebConsole?, val debugProcess: JavaScriptDebugProcess<*>) : ConsoleMessage {
  private val tasks = ArrayList<Consumer<ConsolePrinter>>()

  fun getTasks(): MutableList<Consumer<ConsolePrinter>> = tasks

  abstract fun startMessage(contentType: ConsoleViewContentType, source: String?)

  abstract fun endMessage()

  abstract fun printIndent()

  abstract fun groupStart(groupName: String, collapsed: Boolean)

  abstract fun groupEnd()

  abstract fun append(text: String, contentType: ConsoleViewContentType, style: String?)

  fun append(text: String, contentType: ConsoleViewContentType) = append(text, contentType, null)

  fun append(text: String) = append(text, ConsoleViewContentType.NORMAL_OUTPUT, null)

  fun newLine() = append("\n", ConsoleViewContentType.NORMAL_OUTPUT, null)

  abstract fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?)

  abstract fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean)

  abstract fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?)

  abstract fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?)

  abstract fun print(consolePrinter: ConsolePrinter)

  /** Printed by the console printer in its batch. */
  override fun print(consoleView: ConsoleView, printer: ConsolePrinter) = print(printer)
}

/**
 * Evaluates what is typed into the debug console: in the selected frame when paused, else globally. The input is
 * echoed and the result printed.
 */
class JavaScriptDebuggerConsoleExecuteActionHandler(private val process: JavaScriptDebugProcess<*>) : BaseConsoleExecuteActionHandler(false) {
  override fun execute(text: String, console: LanguageConsoleView) {
    if (console is WebConsoleView) {
      console.prepareExecuteAction(true, true)
    }
    else {
      console.print("> $text\n", ConsoleViewContentType.USER_INPUT)
    }
    val evaluator = process.session.currentStackFrame?.evaluator ?: process.evaluator ?: return
    evaluator.evaluate(text, object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(result: XValue) {
        if (console is WebConsoleView) {
          // the web console's marker for the start of an evaluation result
          console.print("\u200C", ConsoleViewContentType.NORMAL_OUTPUT)
          console.printValue(result)
        }
        else if (result is org.jetbrains.debugger.VariableView) {
          val value = result.getValue()
          console.print((value?.valueString ?: "undefined") + "\n", ConsoleViewContentType.getConsoleViewType(getValueKey(value)))
        }
      }

      /** In the web console the error is a result message of its own, after the echo. */
      override fun errorOccurred(errorMessage: String) {
        if (console is WebConsoleView) console.print("\u200C", ConsoleViewContentType.ERROR_OUTPUT)
        console.print(errorMessage + "\n", ConsoleViewContentType.ERROR_OUTPUT)
      }
    }, null)
  }

  companion object {
    private val STRING_KEY = Key.create<Any>("string value")
    private val VALUE_KEY = Key.create<Any>("value")

    /** The output kind a value prints as: strings and other values differ. */
    @JvmStatic
    fun getValueKey(value: Value?): Key<*> = if (value?.type == ValueType.STRING) STRING_KEY else VALUE_KEY
  }
}
