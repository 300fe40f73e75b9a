package com.intellij.javascript.debugger.locationResolving

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession

/** Resolves locations for debug processes: each process's preloaded source maps and its session's fixed file mappings. */
class JSLocationResolver {
  private val preloaded = java.util.WeakHashMap<JavaScriptDebugProcess<*>, PreloadedSourceMapList>()

  @Synchronized
  fun getPreloadedSourceMapList(process: JavaScriptDebugProcess<*>): PreloadedSourceMapList = preloaded.getOrPut(process) { PreloadedSourceMapList() }

  /** URLs that always name the same file in this session; none besides the finder's own mappings. */
  fun getFileMappings(session: XDebugSession): Map<Url, VirtualFile> = emptyMap()

  companion object {
    @JvmStatic
    val instance: JSLocationResolver = JSLocationResolver()
  }
}
