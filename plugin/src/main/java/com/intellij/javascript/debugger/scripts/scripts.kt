package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Url
import com.jetbrains.javascript.debugger.scripts.ScriptInfo
import com.jetbrains.javascript.debugger.scripts.ScriptManager
import com.jetbrains.javascript.debugger.sourcemap.MappingEntry
import com.jetbrains.javascript.debugger.sourcemap.SourceMap
import com.jetbrains.javascript.debugger.sourcemap.SourceResolver
import org.jetbrains.debugger.Script
import java.util.concurrent.ConcurrentHashMap

private val vmFiles = ConcurrentHashMap<String, VirtualFile>()

/** A file holding a source map's embedded content for a source that has no file of its own; one per URL. */
fun createVmFile(url: Url, script: Script, content: CharSequence, sourceIndex: Int): VirtualFile =
  vmFiles.computeIfAbsent(url.toExternalForm()) { LightVirtualFile(com.intellij.util.PathUtilRt.getFileName(url.path).ifEmpty { "script.js" }, content) }

/** The file of a script that exists only in the VM (evaluated, or served over http without a local copy); null when not made yet. */
fun findRemoteFile(script: Script, url: Url): VirtualFile? = vmFiles[url.toExternalForm()]

/** A VM script as the Scripts tab sees it; its source map is the VM's one in the tab's form. */
data class VmScriptInfo(val script: Script) : ScriptInfo {
  override fun getUrl(): Url = script.url

  override fun getLine(): Int = script.line

  override fun getColumn(): Int = script.column

  override fun getSourceMap(): SourceMap? = script.sourceMap?.let { map ->
    SourceMap(map.outFile, map.generatedMappings.map { MappingEntry(it.generatedLine, it.generatedColumn, it.source, it.sourceLine, it.sourceColumn, it.name) },
              SourceResolver(map.sources.map { it.toExternalForm() }, true, null), map.sources.indices.map { map.getSourceContent(it) })
  }
}

/** The scripts of a debug process, kept for the Scripts tab by the tab's script manager. */
class SourceTabManager(process: JavaScriptDebugProcess<*>) : ScriptManager(process) {
  fun addScript(script: Script) = addScript(VmScriptInfo(script))

  fun removeScript(script: Script) = removeScript(VmScriptInfo(script))
}
