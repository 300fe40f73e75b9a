// Stand-in for the debugger library's ScriptManager: the scripts a VM has loaded.
package org.jetbrains.debugger

import com.intellij.util.Url
import org.jetbrains.concurrency.Promise

interface ScriptManager {
  fun getSource(script: Script): Promise<String>

  fun hasSource(script: Script): Boolean

  fun getScript(frame: CallFrame): Script?

  fun findScriptById(id: String): Script?

  fun findScriptByUrl(rawUrl: String): Script?

  fun findScriptByUrl(url: Url): Script? = findScriptByUrl(url.toExternalForm())

  fun forEachScript(scriptProcessor: (Script) -> Boolean)
}
