package com.intellij.javascript.debugger.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner

/**
 * The run state of a JavaScript Debug configuration. The debugged program is started elsewhere (the browser by the
 * runner's launcher, Node.js by the user), so there is no process or console of its own: the debug session's console
 * is the REPL console.
 */
class JavaScriptDebugRunState(val configuration: JavaScriptDebugConfiguration, val environment: ExecutionEnvironment) : RunProfileState {
  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult = DefaultExecutionResult(null, null)
}
