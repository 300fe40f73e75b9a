/*
 * Builds the member filter for a call frame's variables view by examining PSI at the current
 * source position. When the script has a source map and name mappings or a registry flag applies,
 * compute first resolves the transpiled file and stores it in transpiledFile before visiting.
 * visit then reads that field to build a name mapper, offers the position to JavaScriptDebugAware
 * extensions, and otherwise collects variables and expressions from the enclosing function body or
 * the whole file. Returning viewSupport itself means no custom filter, and compute swaps that for
 * the default promise.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.PsiVisitors
import org.jetbrains.debugger.frame.CallFrameView

internal class MemberFilterVisitor(private val viewSupport: JavaScriptDebuggerViewSupport,
                                   private val callFrameView: CallFrameView) : PsiVisitors.Visitor<MemberFilter> {
  private var transpiledFile: VirtualFile? = null

  override fun visit(position: XSourcePosition, element: PsiElement, positionOffset: Int, document: Document): MemberFilter {
    var nameMapper: NameMapper? = null

    val script = callFrameView.script
    val sourceMap = script?.sourceMap
    // A name mapper is only built when compute has set transpiledFile, a source map exists and the
    // transpiled document has text.
    if (transpiledFile != null && sourceMap != null) {
      val transpiledDocument = FileDocumentManager.getInstance().getDocument(transpiledFile!!)
      if (transpiledDocument != null && transpiledDocument.textLength > 0) {
        val callFrame = callFrameView.callFrame
        // The mapping is found by the frame's generated line and column, and its source selects
        // which source mappings the mapper uses.
        val entry = sourceMap.generatedMappings.get(callFrame.line, callFrame.column)
        if (entry != null) {
          nameMapper = JavaScriptNameMapper(document, transpiledDocument, sourceMap.findSourceMappings(entry.source), sourceMap, transpiledFile)
        }
      }
    }

    // The first extension that returns a non-null filter wins, and the built-in collection below
    // is skipped.
    for (debugAware in JavaScriptDebugAware.EP_NAME.extensions) {
      debugAware.createMemberFilter(nameMapper, element, positionOffset)?.let {
        return it
      }
    }

    val function = getParentFunction(element)
    // With neither an enclosing function nor a containing file, viewSupport is returned to signal
    // that no filter was built.
    val host = function ?: element.containingFile ?: return viewSupport
    val visitor = VariablesAndExpressionsCollector(positionOffset, host, nameMapper, element)
    if (function == null) {
      host.accept(visitor)
    }
    else {
      // Parameters are passed to the mapper here because only the function's block is visited
      // below.
      if (nameMapper != null) {
        for (parameter in function.parameterVariables) {
          nameMapper.map(parameter)
        }
      }
      function.block?.accept(visitor)
    }

    return MyMemberFilter(visitor.variableDeclaredAfter, visitor.expressions.values,
                          nameMapper?.rawNameToSource ?: emptyMap(), viewSupport.debugProcess)
  }

  fun compute(position: XSourcePosition, defaultMemberFilterPromise: Promise<MemberFilter>): Promise<MemberFilter> {
    val script = callFrameView.script
    val sourceMap = script?.sourceMap
    if (sourceMap != null &&
        (sourceMap.hasNameMappings || Registry.`is`("js.debugger.map.this.by.source.code", false) || Registry.`is`("js.debugger.name.mappings.by.source.code"))) {
      return findTranspiledFile(script!!).then {
        transpiledFile = it
        doCompute(position)
      }
    }

    val result = doCompute(position)
    // A viewSupport result means the visit built nothing, so the caller's default filter promise
    // is used instead.
    return if (result == viewSupport) defaultMemberFilterPromise else resolvedPromise(result)
  }

  private fun doCompute(position: XSourcePosition) = PsiVisitors.visit(position, viewSupport.debugProcess.session.project, this, viewSupport)
}
