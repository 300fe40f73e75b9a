package com.intellij.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.sourcemap.Mappings
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

/** Completion data of a paused frame: variable names with their types and the lookup items, filled by the loader. */
abstract class VariablesHolder(val viewSupport: DebuggerViewSupport) {
  abstract val variablesLoader: AsyncValueLoader<Boolean>

  val nameToPsiTypeName: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

  val lookupElements: ArrayList<LookupElement> = ArrayList()

  /** The JavaScript type name of a VM value; null for values completion does not offer. */
  fun backendTypeNameToPsiTypeName(value: Value?): String? = when (value?.type) {
    null -> null
    ValueType.NUMBER -> "number"
    ValueType.STRING -> "string"
    ValueType.BOOLEAN -> "boolean"
    ValueType.FUNCTION -> "Function"
    ValueType.ARRAY -> "Array"
    ValueType.BIGINT -> "bigint"
    ValueType.SYMBOL -> "symbol"
    ValueType.UNDEFINED -> "undefined"
    ValueType.NULL -> "null"
    else -> (value as? org.jetbrains.debugger.values.ObjectValue)?.className ?: "Object"
  }
}

/** A variable that can take the user to its declaration. */
interface NavigatableVariable : Variable {
  fun hasSourcePosition(): Boolean

  fun getSourcePosition(): XSourcePosition?
}

/** Maps generated identifiers to source names through the source map's name mappings at their offsets. */
class JavaScriptNameMapper(private val document: Document, private val transpiledDocument: Document, private val sourceMappings: Mappings,
                           private val sourceMap: SourceMap, private val transpiledFile: VirtualFile?) : NameMapper() {
  override fun sourceName(element: PsiElement): String? {
    val offset = element.textOffset
    if (offset < 0 || offset > document.textLength) return null
    val line = document.getLineNumber(offset)
    val column = offset - document.getLineStartOffset(line)
    return sourceMappings.get(line, column)?.name
  }
}

/** The JavaScript function around the element. */
fun getParentFunction(element: PsiElement): JSFunction? {
  var current: PsiElement? = element
  while (current != null) {
    if (current is JSFunction) return current
    current = current.parent
  }
  return null
}

/**
 * Walks the function or file, not the functions nested in it: the variables whose declarations end after the position (not run yet)
 * and the expressions to show.
 */
class VariablesAndExpressionsCollector(private val positionOffset: Int, private val host: PsiElement, private val nameMapper: NameMapper?,
                                       private val element: PsiElement) : PsiElementVisitor() {
  val variableDeclaredAfter: MutableSet<String> = HashSet()
  val expressions: MutableMap<String, PsiElement> = LinkedHashMap()

  override fun visitElement(element: PsiElement) {
    for (child in element.children) {
      if (child is JSVariable && child.textRange.endOffset > positionOffset) {
        variableDeclaredAfter.add(nameMapper?.map(child) ?: child.name)
      }
      if (child !is JSFunction) child.accept(this)
    }
  }
}

/** Hides the variables declared after the paused position and what the view support hides, and shows the source names of generated ones. */
class MyMemberFilter(private val variableDeclaredAfter: Set<String>, private val expressions: Collection<*>,
                     private val rawNameToSource: Map<String, String>, private val process: JavaScriptDebugProcess<*>) : MemberFilter {
  override fun isMemberVisible(variable: Variable): Boolean =
    !variableDeclaredAfter.contains(variable.name) && process.debuggerViewSupport.isMemberVisible(variable)

  override fun hasNameMappings(): Boolean = rawNameToSource.isNotEmpty()

  override fun rawNameToSource(variable: Variable): String = rawNameToSource[variable.name] ?: variable.name

  override fun sourceNameToRaw(name: String): String? = rawNameToSource.entries.firstOrNull { it.value == name }?.key
}

/** The local file of the generated script. */
fun findTranspiledFile(script: Script): Promise<VirtualFile?> =
  resolvedPromise(if (script.url.isInLocalFileSystem) com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(script.url.path) else null)
