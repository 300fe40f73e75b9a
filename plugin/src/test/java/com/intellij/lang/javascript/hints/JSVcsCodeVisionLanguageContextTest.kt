package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.VcsCodeVisionLanguageContext
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JSVcsCodeVisionLanguageContextTest {
  private open class Element(val type: IElementType?, private val text: String, val start: Int, vararg kids: Element) : PsiElement {
    var parentElement: PsiElement? = null
    private val children: Array<PsiElement> = arrayOf(*kids)

    init {
      kids.forEach { it.parentElement = this }
    }

    override fun getText(): String = text
    override fun getTextRange() = TextRange(start, start + text.length)
    override fun getParent() = parentElement
    override fun getChildren() = children
    override fun getNode(): ASTNode? = type?.let { t ->
      object : ASTNode {
        override fun getElementType() = t
        override fun getText(): String = text
        override fun getPsi(): PsiElement = this@Element
      }
    }
  }

  private class Blank(text: String, start: Int) : Element(null, text, start), PsiWhiteSpace
  private class Function(private val name: String?, text: String, vararg kids: Element) : Element(null, text, 0, *kids), JSFunction {
    override fun getName() = name
  }

  private class File(private val language: Language) : PsiFile {
    override fun getVirtualFile(): VirtualFile? = null
    override fun getText() = ""
    override fun getTextRange() = TextRange(0, 0)
    override fun getLanguage() = language
  }

  private val context = VcsCodeVisionLanguageContext.EXTENSION.forLanguage(JavascriptLanguage.INSTANCE)!!

  @Test
  fun `the registered context accepts named functions in JavaScript files and trims the closing brace`() {
    val text = "function f() {\n  a();\n}\n"
    val body = Element(null, "{\n  a();\n}", 13, Element(JSTokenTypes.LBRACE, "{", 13), Blank("\n  ", 14), Element(null, "a();", 17),
                       Blank("\n", 21), Element(JSTokenTypes.RBRACE, "}", 22))
    val function = Function("f", text.trimEnd(), Element(null, "function f() ", 0), body)
    assertTrue(context.isAccepted(function))
    assertEquals(TextRange(0, 21), context.computeEffectiveRange(function))
    assertTrue(context.isCustomFileAccepted(File(JavascriptLanguage.INSTANCE)))
  }

  @Test
  fun `anonymous functions, other elements and other files are rejected`() {
    assertFalse(context.isAccepted(Function(null, "function() {}")))
    assertFalse(context.isAccepted(Element(null, "a();", 0)))
    assertFalse(context.isCustomFileAccepted(File(Language.ANY)))
    val noBrace = Function("g", "x => 1", Element(null, "x => 1", 0))
    assertEquals(TextRange(0, 6), context.computeEffectiveRange(noBrace))
  }
}
