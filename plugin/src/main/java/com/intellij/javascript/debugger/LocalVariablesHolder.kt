/*
 * Loads the variables of the current call frame's local scope through an asynchronous loader and
 * turns them into completion data. For each variable whose value maps to a PSI type name, it
 * records that name-to-type pair and a lookup item. The loader reads callFrame, which is volatile
 * so another thread can set it. It cancels the promise when there is no frame or local scope, and
 * otherwise rebuilds nameToPsiTypeName and lookupElements once the scope's variables arrive.
 */
package com.intellij.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.javascript.debugger.console.getLocalScope
import com.intellij.openapi.application.runReadAction
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.VariableView

/**
 * Waits for the variables of the local scope to load and then fills the completion data.
 */
class LocalVariablesHolder internal constructor(viewSupport: DebuggerViewSupport) : VariablesHolder(viewSupport) {
  @Volatile
  var callFrame: CallFrame? = null

  override val variablesLoader = object : AsyncValueLoader<Boolean>() {
    override fun load(promise: AsyncPromise<Boolean>): Promise<Boolean> {
      // The field is copied into a local so a concurrent change cannot slip in between the null
      // check and its use.
      val callFrame = callFrame
      if (callFrame == null) {
        promise.cancel()
        return promise
      }

      val localScope = callFrame.getLocalScope() ?: run {
        promise.cancel()
        return promise
      }

      return localScope.variablesHost.get().then {
        // With no VM or an empty scope, the earlier completion data stays as it was, and the
        // loader still resolves to true.
        if (viewSupport.vm != null && !it.isEmpty()) {
          runReadAction {
            nameToPsiTypeName.clear()
            lookupElements.clear()
            lookupElements.ensureCapacity(it.size)
            for (variable in it) {
              val name = variable.name
              // A variable whose value has no PSI type name gets neither a type entry nor a lookup
              // item.
              val type = backendTypeNameToPsiTypeName(variable.value) ?: continue
              nameToPsiTypeName.put(name, type)
              var lookupItem = LookupElementBuilder.create(name)
              variable.value?.let {
                lookupItem = lookupItem.withIcon(VariableView.getIcon(it))
              }
              lookupElements.add(lookupItem)
            }
          }
        }
        true
      }
    }
  }
}
