// Stand-in for the debugger library's PsiVisitors: visits the PSI element at a source position.
package org.jetbrains.debugger

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.XSourcePosition

object PsiVisitors {
  interface Visitor<T> {
    fun visit(position: XSourcePosition, element: PsiElement, positionOffset: Int, document: Document): T
  }

  /** The visitor's answer for the element at the position, or the default when the file has no element there. */
  @JvmStatic
  fun <T> visit(position: XSourcePosition, project: Project, visitor: Visitor<T>, defaultResult: T): T = runReadAction {
    val document = FileDocumentManager.getInstance().getDocument(position.file) ?: return@runReadAction defaultResult
    val file = PsiManager.getInstance(project).findFile(position.file) ?: return@runReadAction defaultResult
    val offset = position.offset
    val element = if (offset < 0) null else file.findElementAt(offset)
    if (element == null) defaultResult else visitor.visit(position, element, offset, document)
  }
}
