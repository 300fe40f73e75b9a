/*
 * Loads a Nashorn stack frame's variables asynchronously. load queues a command on the debug
 * process's manager thread and returns at once. That command later fills the promise with the
 * variables.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.util.SmartList
import com.jetbrains.debugger.jdi.JdiValueManager
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost

/**
 * The variables of one Nashorn frame, loaded by [NashornScopeLoadCommand] on the manager thread.
 */
internal class NashornScopeChildrenManager(val frame: StackFrameProxyImpl, valueManager: JdiValueManager) : VariablesHost<JdiValueManager>(valueManager) {
  override fun load(): Promise<List<Variable>> {
    val promise = AsyncPromise<SmartList<VariableImpl>>()
    valueManager.managerThread.schedule(NashornScopeLoadCommand(this, promise, valueManager.debugProcess.debuggerContext))
    // The promised SmartList is passed on unchanged, typed as the List<Variable> that load
    // declares.
    return promise.then<List<Variable>> { it }
  }
}
