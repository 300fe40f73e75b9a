/*
 * A debugger variable backed by a PSI element, which it can navigate to. It holds the element
 * through a smart pointer and keeps further inline references in a lazily built list that starts
 * with that pointer. A source position is exposed only while the pointer still resolves to a
 * Navigatable.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.SmartList
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.debugger.ValueModifier
import org.jetbrains.debugger.VariableImpl

class NavigatableVariableBackedPsiElement(
  name: String,
  element: PsiElement,
  valueModifier: ValueModifier?
) : VariableImpl(name, null, valueModifier), NavigatableVariable {
  val elementPointer = SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(element)
  /**
   * Created on first access and seeded with elementPointer, so references added later come after
   * the declaration's own pointer.
   */
  val inlineReferences: MutableList<SmartPsiElementPointer<PsiElement>> by lazy {
    SmartList(elementPointer)
  }

  fun addInlineReference(element: PsiElement) {
    val pointer = SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(element)
    inlineReferences.add(pointer)
  }

  override fun hasSourcePosition() = getNavigatableElement() != null

  override fun getSourcePosition(): XSourcePosition? {
    val navigatableElement = getNavigatableElement() ?: return null
    // This position supplies only the file and a navigatable, while line and offset throw, so
    // callers must navigate through createNavigatable.
    return object : XSourcePosition {
      override fun getFile(): VirtualFile {
        return elementPointer.virtualFile
      }

      override fun getLine():Int {
        throw IllegalStateException()
      }

      override fun getOffset(): Int {
        throw IllegalStateException()
      }

      override fun createNavigatable(project: Project) = navigatableElement
    }
  }
  /**
   * Null when the pointer no longer resolves or the element is not Navigatable, and then
   * hasSourcePosition is false.
   */
  private fun getNavigatableElement() = elementPointer.element as? Navigatable
}
