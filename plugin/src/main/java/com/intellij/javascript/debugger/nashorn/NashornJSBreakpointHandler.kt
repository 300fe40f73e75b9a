/*
 * Turns JavaScript breakpoints into Nashorn line breakpoints for a Java debug process. It first
 * maps the breakpoint's source position to a generated position through the source-map handler
 * stored on the process. The raw position is null when no handler is stored, the handler resolved
 * to null, or no mapping was found, and the breakpoint is still created and initialised.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.JavaBreakpointHandler
import com.intellij.debugger.ui.breakpoints.Breakpoint
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties

internal val LOGGER = Logger.getInstance(NashornJSBreakpointHandler::class.java)

class NashornJSBreakpointHandler(process: DebugProcessImpl) : JavaBreakpointHandler(JavaScriptBreakpointType::class.java, process) {
  protected override fun createJavaBreakpoint(xBreakpoint: XBreakpoint<out XBreakpointProperties<*>>): Breakpoint<*>? {
    // Reading `value` builds the lazy handler on first use, so the first breakpoint pays the cost
    // of collecting source maps.
    val rawSourcePosition = myProcess.getUserData(NASHORN_SOURCE_MAP_HANDLER_KEY)?.let { it.value?.getGeneratedPosition(xBreakpoint.sourcePosition) }
    val breakpoint = NashornLineBreakpoint(myProcess.project, xBreakpoint, rawSourcePosition)
    if (LOGGER.isDebugEnabled) {
      // The string is only built when debug logging is on; lines are logged exactly as the
      // positions report them.
      val mappedTo = if (rawSourcePosition != null) rawSourcePosition.file.virtualFile.path + ':' + (rawSourcePosition.line) else "nothing"
      LOGGER.debug("Breakpoint for ${xBreakpoint.sourcePosition?.file?.path}:${xBreakpoint.sourcePosition?.line} mapped to $mappedTo")
    }

    return breakpoint.init()
  }
}
