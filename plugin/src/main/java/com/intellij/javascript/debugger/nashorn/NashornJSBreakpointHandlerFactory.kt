/*
 * Creates the breakpoint handler for each debug process. When the project's JavaScript language
 * level is Nashorn, it also attaches a lazy source-map handler to the process under
 * NASHORN_SOURCE_MAP_HANDLER_KEY. Source maps are collected from the project base directory only
 * when the breakpoint handler first reads that lazy value.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.JavaBreakpointHandler
import com.intellij.debugger.engine.JavaBreakpointHandlerFactory
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.javascript.debugger.sourcemap.SourceMapCollector
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.settings.JSRootConfiguration
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Urls
import java.nio.file.Paths

internal class NashornJSBreakpointHandlerFactory : JavaBreakpointHandlerFactory {
  override fun createHandler(process: DebugProcessImpl): JavaBreakpointHandler {
    val jsConfiguration = JSRootConfiguration.getInstance(process.project)
    // For any other language level the key is never set, so the breakpoint handler finds no
    // source-map handler and creates breakpoints with no mapped position.
    if (jsConfiguration.languageLevel == JSLanguageLevel.NASHORN) {
      process.putUserData(NASHORN_SOURCE_MAP_HANDLER_KEY, lazy<NashornSourceMapHandler?> {
        try {
          val sourceMapList = PreloadedSourceMapList()
          val sourceMapCollector = SourceMapCollector(sourceMapList, SourceMapCollectorDecoder(this), process.session.xDebugSession)
          sourceMapCollector.resolveSourcemaps(Paths.get(process.project.basePath), Urls.newLocalFileUrl(process.project.baseDir))
          NashornSourceMapHandler(process.project, sourceMapList)
        }
        catch (e: Exception) {
          // A failure while collecting is logged and the lazy yields null, which turns off mapping
          // for this process instead of breaking breakpoint creation.
          Logger.getInstance(NashornJSBreakpointHandlerFactory::class.java).error(e)
          null
        }
      })
    }

    return NashornJSBreakpointHandler(process)
  }
}
