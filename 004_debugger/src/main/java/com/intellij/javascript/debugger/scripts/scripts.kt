package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Url
import org.jetbrains.debugger.Script
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

private val vmFiles = ConcurrentHashMap<String, VirtualFile>()

/** A file holding a source map's embedded content for a source that has no file of its own; one per URL. */
fun createVmFile(url: Url, script: Script, content: CharSequence, sourceIndex: Int): VirtualFile =
  vmFiles.computeIfAbsent(url.toExternalForm()) { LightVirtualFile(com.intellij.util.PathUtilRt.getFileName(url.path).ifEmpty { "script.js" }, content) }

/** The file of a script that exists only in the VM (evaluated, or served over http without a local copy); null when not made yet. */
fun findRemoteFile(script: Script, url: Url): VirtualFile? = vmFiles[url.toExternalForm()]

/** The scripts of a debug process, for the Scripts tab. */
class SourceTabManager(private val process: JavaScriptDebugProcess<*>) {
  val scripts: MutableList<Script> = CopyOnWriteArrayList()

  fun addScript(script: Script) {
    scripts.add(script)
  }

  fun removeScript(script: Script) {
    scripts.remove(script)
  }

  fun clear() {
    scripts.clear()
  }
}
