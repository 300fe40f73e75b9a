/*
 * Gathers a frame's variables on the debugger thread. Ordinary JVM locals come first, then the
 * properties of the Nashorn ':scope' object, and the promise is completed with the combined list.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.engine.events.DebuggerContextCommandImpl
import com.intellij.debugger.impl.DebuggerContextImpl
import com.intellij.util.SmartList
import com.intellij.util.containers.SmartHashSet
import com.sun.jdi.ObjectReference
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.VariableImpl

/**
 * Loads the frame's local variables and the properties of its Nashorn scope object in a single command
 */
internal class NashornScopeLoadCommand(private val childrenManager: NashornScopeChildrenManager, private val promise: AsyncPromise<SmartList<VariableImpl>>,
                                       context: DebuggerContextImpl) : DebuggerContextCommandImpl(context) {
  override fun threadAction(suspendContext: SuspendContextImpl) {
    val variables = SmartList<VariableImpl>()
    val scopeObject = childrenManager.frame.visibleValueByName(":scope") as ObjectReference?
    val collectedNames = if (scopeObject == null) null else SmartHashSet<String>()
    for (variable in childrenManager.frame.visibleVariables()) {
      val name = variable.name()
      // Names that begin with ':' are skipped here; ':scope' is read separately above and its
      // properties are added after the loop.
      if (name[0] != ':') {
        variables.add(VariableImpl(name, childrenManager.valueManager.createValue(childrenManager.frame.getValue(variable)), null))
        collectedNames?.add(name)
      }
    }

    if (scopeObject != null) {
      NashornObject.loadVariables(variables, scopeObject, childrenManager.frame.threadProxy().threadReference, childrenManager.valueManager, collectedNames)
    }

    // The cache stamp is refreshed before the promise completes, so code reacting to the result
    // already sees the new stamp.
    childrenManager.updateCacheStamp()
    promise.setResult(variables)
  }

}
