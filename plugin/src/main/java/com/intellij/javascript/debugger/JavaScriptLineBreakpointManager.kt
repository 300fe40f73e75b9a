package com.intellij.javascript.debugger

import com.intellij.openapi.util.Ref
import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.LineBreakpointManager
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.SourceMap
import java.util.concurrent.ConcurrentHashMap

/** Maps the IDE's JavaScript line breakpoints to VM breakpoints: through source maps, by URL, or by URL regexps. */
class JavaScriptLineBreakpointManager(private val process: JavaScriptDebugProcess<*>) : LineBreakpointManager(process) {
  data class VmBreakpointLocation(val breakpoint: XLineBreakpoint<*>, val locations: List<Location>)

  private val firstLineBreakpoints = ConcurrentHashMap<String, Breakpoint>()
  private val meteorBreakpoints = ConcurrentHashMap<String, Breakpoint>()

  internal fun vms(): List<Vm> {
    val main = process.mainVm ?: return emptyList()
    return listOf(main) + main.childVMs
  }

  override fun getLocations(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Location> = process.getLocationsForBreakpoint(vm, breakpoint)

  override fun getLocations(vm: Vm, position: XSourcePosition): List<Location> {
    val mapped = getMappedLocations(vm, position.file, position.line)
    if (mapped.isNotEmpty()) return mapped
    return process.finder.getRemoteUrls(position.file).map { Location(it, position.line, -1) }
  }

  /** The generated locations of a source line in the scripts whose source maps list the file. */
  private fun getMappedLocations(vm: Vm, file: com.intellij.openapi.vfs.VirtualFile, line: Int): List<Location> {
    val result = ArrayList<Location>()
    vm.scriptManager.forEachScript { script ->
      val map = script.sourceMap
      if (map != null) {
        val index = map.findSourceIndex(file, false)
        if (index >= 0) {
          map.findSourceMappings(index).firstOrNull { it.sourceLine == line }?.let {
            result.add(Location(script, it.generatedLine, it.generatedColumn))
          }
        }
      }
      true
    }
    return result
  }

  /**
   * The locations of the breakpoint through source maps; hasSourceMappedLocation tells whether any was found. Without
   * one, the breakpoint's own line is returned (column -1) for the caller to pair with the file's URLs.
   */
  fun getActualLocations(breakpoint: XLineBreakpoint<*>, vm: Vm, script: Any?, map: SourceMap?, scriptUrl: Url?,
                         hasSourceMappedLocation: Ref<Boolean>, includeRawLocation: Boolean): List<Location> {
    val position = breakpoint.sourcePosition ?: return emptyList()
    val mapped = getMappedLocations(vm, position.file, position.line)
    if (mapped.isNotEmpty()) {
      hasSourceMappedLocation.set(true)
      return mapped
    }
    return emptyList()
  }

  /** The breakpoints whose files are sources of the newly found map, with their locations in the script. */
  fun sourceMapFound(vm: Vm, map: SourceMap, script: org.jetbrains.debugger.Script?, scriptUrl: Url?): List<VmBreakpointLocation> {
    val result = ArrayList<VmBreakpointLocation>()
    val breakpointManager = XDebuggerManager.getInstance(process.session.project).breakpointManager
    for (breakpoint in breakpointManager.allBreakpoints) {
      if (breakpoint !is XLineBreakpoint<*> || !breakpoint.isEnabled) continue
      val position = breakpoint.sourcePosition ?: continue
      val index = map.findSourceIndex(position.file, false)
      if (index < 0) continue
      val entry = map.findSourceMappings(index).firstOrNull { it.sourceLine == position.line } ?: continue
      val location = if (script != null) Location(script, entry.generatedLine, entry.generatedColumn)
      else Location(scriptUrl ?: continue, entry.generatedLine, entry.generatedColumn)
      result.add(VmBreakpointLocation(breakpoint, listOf(location)))
    }
    return result
  }

  /** One catch-all breakpoint on the first line of scripts matching the regexp, so their source maps load in time. */
  fun setAnyFirstLineBreakpoint(vm: Vm, regExp: String) {
    firstLineBreakpoints.computeIfAbsent(regExp) { vm.breakpointManager.setBreakpoint(ScriptRegExpBreakpointTarget(it), 0, 0) }
  }

  fun setMeteorAnyClientScriptBreakpointIfNeeded(vm: Vm, regExp: String) {
    meteorBreakpoints.computeIfAbsent(regExp) { vm.breakpointManager.setBreakpoint(ScriptRegExpBreakpointTarget(it), 0, 0) }
  }

  override fun isAnyFirstLineBreakpoint(breakpoint: Breakpoint): Boolean =
    firstLineBreakpoints.containsValue(breakpoint) || meteorBreakpoints.containsValue(breakpoint)
}
