package com.intellij.lang.javascript.hints

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** Where JavaScript code vision shows its lenses: named functions and classes, in files of JavaScript or a dialect. */
object JSCodeVisionLocations {
  fun acceptsFile(file: PsiFile): Boolean = file.language.isKindOf(JavascriptLanguage.INSTANCE)

  fun isImportantLocation(element: PsiElement): Boolean = when (element) {
    is JSFunction -> element.name != null
    is JSClass -> element.name != null
    else -> false
  }
}
