/*
 * Adapts the curly-bracket VCS code vision context to JavaScript by passing file and element
 * checks to JSCodeVisionLocations, spotting closing braces by token type, and doing nothing on
 * click.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.VcsCodeVisionCurlyBracketLanguageContext
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.elementType
import java.awt.event.MouseEvent

internal class JSVcsCodeVisionLanguageContext : VcsCodeVisionCurlyBracketLanguageContext() {
  override fun isCustomFileAccepted(file: PsiFile): Boolean {
    return JSCodeVisionLocations.acceptsFile(file)
  }

  /**
   * Elements qualify only when JSCodeVisionLocations reports them as important locations.
   */
  override fun isAccepted(element: PsiElement): Boolean {
    return JSCodeVisionLocations.isImportantLocation(element)
  }

  /**
   * Matches on the JavaScript RBRACE token type alone.
   */
  override fun isRBrace(element: PsiElement): Boolean {
    return element.elementType == JSTokenTypes.RBRACE
  }

  override fun handleClick(mouseEvent: MouseEvent, editor: Editor, element: PsiElement) {
    // Clicks are ignored
  }
}
