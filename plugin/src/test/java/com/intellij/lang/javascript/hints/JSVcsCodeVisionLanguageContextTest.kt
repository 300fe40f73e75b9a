/*
 * Checks the VCS code vision context registered for JavaScript: which PSI elements get an author
 * lens, over what line range, and which files count. Named functions, classes and methods get
 * lenses, nested ones included, and each range ends on the line before the closing brace.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.VcsCodeVisionLanguageContext
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSVcsCodeVisionLanguageContextTest {
  /**
   * Looks up the context registered for JavaScript; !! fails if none is registered.
   */
  private val context = VcsCodeVisionLanguageContext.EXTENSION.forLanguage(JavascriptLanguage.INSTANCE)!!

  @Test
  fun `the registered context gives named functions and classes of JavaScript files a lens that ends before the closing brace`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("cart.js"), "// cart utilities\nfunction addItem(cart, item) {\n  cart.push(item);\n  return cart;\n}\n\n" +
                                              "const total = function (cart) { return cart.length; };\n\n" +
                                              "class Cart {\n  constructor() { this.items = []; }\n  size() { return this.items.length; }\n}\n\n" +
                                              "function outer() {\n  function inner(x) {\n    return x + 1;\n  }\n  return inner(2);\n}\n")
    // JavaScript text in a .txt file, which must not be accepted.
    Files.writeString(dir.resolve("notes.txt"), "function a() {}\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
    val file = psi("cart.js")
    val document = FileDocumentManager.getInstance().getDocument(file.virtualFile)!!
    // Pre-order walk over every PSI element of the file.
    fun PsiElement.all(): List<PsiElement> = listOf(this) + children.flatMap { it.all() }

    val lenses = file.all().filter(context::isAccepted).sortedBy { it.textRange.startOffset }.map {
      // Document line numbers are zero-based, hence the +1 in the label.
      val range = context.computeEffectiveRange(it)
      "${(it as? JSFunction)?.name ?: (it as JSClass).name}@${document.getLineNumber(range.startOffset) + 1}-${document.getLineNumber(range.endOffset) + 1}"
    }
    assertEquals(listOf("addItem@2-4", "Cart@9-11", "constructor@10-10", "size@11-11", "outer@14-18", "inner@15-16"), lenses)
    assertTrue(context.isCustomFileAccepted(file))
    assertFalse(context.isCustomFileAccepted(psi("notes.txt")))
  }
}
