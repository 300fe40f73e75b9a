package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JavaScriptLineBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

/** Sets the line breakpoints of one type in the main VM and its child VMs through the manager. */
class JSLineBreakpointHandler(breakpointTypeClass: Class<out XLineBreakpointType<*>>, val manager: JavaScriptLineBreakpointManager)
  : XBreakpointHandler<XLineBreakpoint<*>>(lineTypeClass(breakpointTypeClass)) {
  override fun registerBreakpoint(breakpoint: XLineBreakpoint<*>) {
    for (vm in manager.vms()) {
      manager.setBreakpoint(vm, breakpoint)
    }
  }

  override fun unregisterBreakpoint(breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
    for (vm in manager.vms()) {
      manager.doRemoveBreakpoint(vm, breakpoint)
    }
  }
}

/**
 * Breakpoints of other languages' types: they can only be reached through source maps, which resolve them when the
 * JavaScript line breakpoint handling sees their files; nothing to set directly.
 */
class JSSourceMapOnlyBreakpointHandler(breakpointTypeClass: Class<out XLineBreakpointType<*>>)
  : XBreakpointHandler<XLineBreakpoint<*>>(lineTypeClass(breakpointTypeClass)) {
  override fun registerBreakpoint(breakpoint: XLineBreakpoint<*>) {
  }

  override fun unregisterBreakpoint(breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
  }
}

@Suppress("UNCHECKED_CAST")
private fun lineTypeClass(typeClass: Class<out XLineBreakpointType<*>>) =
  typeClass as Class<out com.intellij.xdebugger.breakpoints.XBreakpointType<XLineBreakpoint<*>, *>>
