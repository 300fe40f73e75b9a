// Stand-in for the debugger library's SourceInfo: a source position with the function name and URL it came from.
package org.jetbrains.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition

class SourceInfo @JvmOverloads constructor(private val file: VirtualFile,
                                           private val line: Int,
                                           private val column: Int = -1,
                                           private val offset: Int = -1,
                                           val functionName: String? = null,
                                           val url: Url? = null) : XSourcePosition {
  override fun getFile(): VirtualFile = file

  override fun getLine(): Int = line

  fun getColumn(): Int = column

  /** The given offset, else the one of the line and column in the file's document. */
  override fun getOffset(): Int {
    if (offset >= 0) return offset
    val document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file) ?: return -1
    return if (line in 0 until document.lineCount) document.getLineStartOffset(line) + maxOf(column, 0) else -1
  }

  /** Navigation reports the position to the project's navigation listeners. */
  override fun createNavigatable(project: Project): Navigatable = object : Navigatable {
    override fun navigate(requestFocus: Boolean) {
      navigationListeners.forEach { it(project, this@SourceInfo) }
    }
  }

  companion object {
    @JvmField
    val navigationListeners: MutableList<(Project, SourceInfo) -> Unit> = java.util.concurrent.CopyOnWriteArrayList()
  }

  override fun toString(): String = file.path + ":" + line + (if (column == -1) "" else ":$column")
}
