/*
 * Exposes a JDI stack frame's variables as a lazily loaded debugger scope. Loading runs as a
 * command on the value manager's thread and completes a promise. Frame locals come first; when the
 * frame holds a ':scope' object, its members are appended through NashornObject.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.util.SmartList
import com.intellij.util.containers.SmartHashSet
import com.jetbrains.debugger.jdi.AsyncResultCommand
import com.jetbrains.debugger.jdi.JdiValueManager
import com.sun.jdi.ObjectReference
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.DeclarativeScope
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost

/**
 * Name of the frame variable holding the scope object; it starts with ':', so the locals loop
 * below never lists it.
 */
val SCOPE_NAME = ":scope"

class NashornScope(type: Scope.Type, frame: StackFrameProxyImpl, valueLoader: JdiValueManager) : DeclarativeScope<JdiValueManager>(type, null) {
  override val childrenManager = object : VariablesHost<JdiValueManager>(valueLoader) {
    override fun load(): Promise<List<Variable>> {
      val promise = AsyncPromise<List<Variable>>()

      valueManager.managerThread.schedule(object : AsyncResultCommand<List<Variable>>(promise) {
        override fun doAction() {
          val variables = SmartList<Variable>()
          // A missing ':scope' variable gives null, which skips both the name set and the scope
          // object load.
          val nashornScope = frame.visibleValueByName(SCOPE_NAME) as ObjectReference?

          val uniqueGuard = if (nashornScope == null) null else SmartHashSet<String>()
          for (variable in frame.visibleVariables()) {
            val name = variable.name()
            // names starting with ':' are internal and not valid JavaScript identifiers
            if (name[0] != ':') {
              variables.add(VariableImpl(name, valueManager.createValue(frame.getValue(variable)), null))
              uniqueGuard?.add(name)
            }
          }

          if (nashornScope != null) {
            NashornObject.loadVariables(variables, nashornScope, frame.threadProxy().threadReference, valueManager, uniqueGuard)
          }
          // Runs before the result is set, so the stamp is already updated when the promise
          // completes.
          updateCacheStamp()
          promise.setResult(variables)
        }
      })

      // Returned at once; it resolves only after the scheduled command has run.
      return promise
    }
  }
}
