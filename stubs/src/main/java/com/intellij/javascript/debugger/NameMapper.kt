// Stand-in for the debugger library's NameMapper: maps generated identifiers to their source names.
package com.intellij.javascript.debugger

import com.intellij.psi.PsiElement

open class NameMapper {
  private val rawToSource = HashMap<String, String>()

  val rawNameToSource: Map<String, String>?
    get() = if (rawToSource.isEmpty()) null else rawToSource

  /** The source name of the generated identifier, remembered for rawNameToSource. */
  open fun map(element: PsiElement): String? {
    val name = sourceName(element) ?: return null
    rawToSource[element.text] = name
    return name
  }

  protected open fun sourceName(element: PsiElement): String? = null
}
