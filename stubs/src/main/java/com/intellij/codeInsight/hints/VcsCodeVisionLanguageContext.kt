// Stand-in for the IDE platform's per-language context of the VCS author code vision.
package com.intellij.codeInsight.hints

import com.intellij.lang.LanguageExtension
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.event.MouseEvent

interface VcsCodeVisionLanguageContext {
  fun isAccepted(element: PsiElement): Boolean

  fun handleClick(mouseEvent: MouseEvent, editor: Editor, element: PsiElement)

  fun computeEffectiveRange(element: PsiElement): TextRange = element.textRange

  fun isCustomFileAccepted(file: PsiFile): Boolean = false

  companion object {
    @JvmField
    val EXTENSION = LanguageExtension<VcsCodeVisionLanguageContext>("com.intellij.vcs.codeVisionLanguageContext")
  }
}

/** A context whose lens range ends before the element's closing curly brace and the blanks before it. */
abstract class VcsCodeVisionCurlyBracketLanguageContext : VcsCodeVisionLanguageContext {
  protected abstract fun isRBrace(element: PsiElement): Boolean

  override fun computeEffectiveRange(element: PsiElement): TextRange {
    val range = element.textRange
    var last = element.lastChild
    while (last != null) {
      while (last is com.intellij.psi.PsiWhiteSpace) last = last.prevSibling
      if (last == null || last.lastChild == null) break
      last = last.lastChild
    }
    if (last == null || !isRBrace(last)) return range
    val text = element.text
    var end = last.textRange.startOffset - range.startOffset
    while (end > 0 && text[end - 1].isWhitespace()) end--
    return TextRange(range.startOffset, range.startOffset + end)
  }
}
