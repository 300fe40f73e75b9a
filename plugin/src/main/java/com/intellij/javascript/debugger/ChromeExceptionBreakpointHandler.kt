/*
 * Keeps the registered JavaScript exception breakpoints in one list that both the catch-mode
 * update and the pause lookup read. Registering or unregistering a breakpoint switches the main VM
 * between pausing on all exceptions and on none. When the VM pauses, the handler picks the first
 * enabled breakpoint whose name fits the thrown value. The list is copy-on-write, so a lookup
 * iterates a snapshot while breakpoints are added or removed.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.ExceptionCatchMode
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.values.ObjectValue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Exception breakpoints: while any is enabled the VM pauses on every exception, and a pause is matched to the
 * breakpoint whose exception name is the thrown value's class (a breakpoint without a name matches any exception).
 */
class ChromeExceptionBreakpointHandler(private val process: JavaScriptDebugProcess<*>)
  : XBreakpointHandler<XBreakpoint<JavaScriptExceptionBreakpointProperties>>(JavaScriptExceptionBreakpointType::class.java) {
  private val breakpoints = CopyOnWriteArrayList<XBreakpoint<JavaScriptExceptionBreakpointProperties>>()

  override fun registerBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>) {
    breakpoints.add(breakpoint)
    updateCatchMode()
  }

  override fun unregisterBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>, temporary: Boolean) {
    breakpoints.remove(breakpoint)
    updateCatchMode()
  }

  private fun updateCatchMode() {
    // Without a main VM this returns before sending anything, so no catch mode is set until a VM
    // exists.
    val vm = process.mainVm ?: return
    // The mode is ALL as soon as one registered breakpoint is enabled and NONE otherwise, so a
    // single enabled breakpoint makes the VM pause on every exception.
    vm.breakpointManager.setBreakOnException(if (breakpoints.any { it.isEnabled }) ExceptionCatchMode.ALL else ExceptionCatchMode.NONE)
  }

  fun findBreakpoint(data: ExceptionData): Promise<XBreakpoint<*>?> {
    val value = data.exceptionValue
    val className = (value as? ObjectValue)?.className
    val description = value.valueString.orEmpty()
    return resolvedPromise(breakpoints.firstOrNull {
      val name = it.properties?.exceptionName
      // A name matches the object's class, the whole value string, or the value string's prefix
      // before a colon: a breakpoint named TypeError matches "TypeError: x is undefined". A null
      // or empty name matches any exception, and the first match in registration order wins.
      it.isEnabled && (name.isNullOrEmpty() || name == className || description.startsWith("$name:") || description == name)
    })
  }
}
