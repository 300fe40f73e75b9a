// Stand-in for the IDE platform's PSI tree helpers in com.intellij.psi.util.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

val PsiElement.elementType: IElementType?
  get() = node?.elementType
