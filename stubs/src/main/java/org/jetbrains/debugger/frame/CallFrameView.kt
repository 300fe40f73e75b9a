// Stand-in for the debugger library's CallFrameView: a frame in the Frames view, with its scopes as children.
package org.jetbrains.debugger.frame

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.createScopeContext

class CallFrameView @JvmOverloads constructor(val callFrame: CallFrame,
                                              private val viewSupport: DebuggerViewSupport,
                                              val script: Script? = null,
                                              sourceInfo: SourceInfo? = null,
                                              val isInLibraryContent: Boolean = false,
                                              private val vm: Vm? = null) : XStackFrame(), VariableContext {
  private val sourceInfo: SourceInfo? = sourceInfo ?: viewSupport.getSourceInfo(script, callFrame)

  private val evaluator by lazy { CallFrameEvaluator(callFrame.evaluateContext, this) }

  override fun getEqualityObject(): Any = callFrame.equalityObject

  override fun getSourcePosition(): XSourcePosition? = sourceInfo

  override fun getEvaluator(): XDebuggerEvaluator = evaluator

  override fun getEvaluateContext(): EvaluateContext = callFrame.evaluateContext

  override fun watchableAsEvaluationExpression(): Boolean = true

  override fun getViewSupport(): DebuggerViewSupport = viewSupport

  override fun getVm(): Vm = vm ?: viewSupport.vm!!

  /** The innermost non-global scope's variables that the member filter shows. */
  override fun computeChildren(node: XCompositeNode) {
    // The library's CallFrameView adds each of the frame's scopes as its own group node. This stub
    // instead lists only one scope's variables, flat, and leaves out every other scope, including
    // the global ones.
    val scopes = callFrame.variableScopes
    val local = scopes.firstOrNull { !it.isGlobal }
    if (local == null) {
      node.addChildren(XValueChildrenList.EMPTY, true)
      return
    }
    local.variablesHost.get()
      .onSuccess { variables ->
        memberFilter.onSuccess { filter ->
          val children = XValueChildrenList(variables.size)
          val context = createScopeContext(local, this)
          for (variable in variables.filter { filter.isMemberVisible(it) }) {
            children.add(VariableView(variable, context))
          }
          node.addChildren(children, true)
        }
      }
      .onError { node.setErrorMessage(it.message ?: it.toString()) }
  }

  override fun toString(): String = "${callFrame.functionName} ${sourceInfo ?: script?.url}"

  fun scopes(): List<Scope> = callFrame.variableScopes
}
