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
internal class NashornScopeLoadCommand(private val outer: NashornScopeChildrenManager, private val promise: AsyncPromise<SmartList<VariableImpl>>,
                                       context: DebuggerContextImpl) : DebuggerContextCommandImpl(context) {
  override fun threadAction(suspendContext: SuspendContextImpl) {
    val variables = SmartList<VariableImpl>()
    val scopeObject = outer.frame.visibleValueByName(":scope") as ObjectReference?
    val propertyNames = if (scopeObject == null) null else SmartHashSet<String>()
    for (variable in outer.frame.visibleVariables()) {
      val name = variable.name()
      // Names starting with ':' are frame slots such as ":scope" and ":this", not user variables.
      if (name[0] != ':') {
        variables.add(VariableImpl(name, outer.valueManager.createValue(outer.frame.getValue(variable)), null))
        propertyNames?.add(name)
      }
    }

    if (scopeObject != null) {
      // Scope properties are appended after the locals, so locals keep the first places in the
      // list.
      NashornObject.loadVariables(variables, scopeObject, outer.frame.threadProxy().threadReference, outer.valueManager, propertyNames)
    }

    // The stamp is updated before the promise resolves, so callbacks run after the cache is marked
    // current.
    outer.updateCacheStamp()
    promise.setResult(variables)
  }

}
