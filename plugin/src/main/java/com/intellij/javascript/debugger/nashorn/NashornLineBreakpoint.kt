package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.SourcePosition
import com.intellij.debugger.ui.breakpoints.LineBreakpoint
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties

/**
 * A JavaScript line breakpoint in a script run by Nashorn: it stops at the generated script's
 * position when the breakpoint's file is mapped by a source map, else at its own position.
 */
internal class NashornLineBreakpoint(project: Project, xBreakpoint: XBreakpoint<out XBreakpointProperties<*>>, private val rawSourcePosition: SourcePosition?)
  : LineBreakpoint<Any>(project, xBreakpoint) {
  override fun getSourcePosition(): SourcePosition? = rawSourcePosition ?: super.getSourcePosition()
}
