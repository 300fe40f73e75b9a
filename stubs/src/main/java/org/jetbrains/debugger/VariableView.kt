// Stand-in for the debugger library's VariableView: a variable in the Variables view, its children loaded on demand.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import javax.swing.Icon

class VariableView(private val variable: Variable, private val context: VariableContext) : XNamedValue(variable.name), VariableContext {
  fun getValue(): Value? = variable.value

  fun getVariableName(): String = variable.name

  fun getVariable(): Variable = variable

  override fun getName(): String = variable.name

  override fun getParent(): VariableContext = context

  override fun getEvaluateContext(): EvaluateContext = context.evaluateContext

  override fun watchableAsEvaluationExpression(): Boolean = context.watchableAsEvaluationExpression()

  override fun getViewSupport(): DebuggerViewSupport = context.viewSupport

  override fun getVm(): Vm = context.vm

  override fun getEvaluationExpression(): String? {
    if (!watchableAsEvaluationExpression()) return null
    val parentName = context.name
    return if (parentName == null || context is ScopeVariablesContext) variable.name else "$parentName.${variable.name}"
  }

  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    val value = variable.value
    if (value == null) {
      node.setPresentation(null, null, "undefined", false)
      return
    }
    val text = if (value is ObjectValue) getObjectValueDescription(value)
    else if (value.type == ValueType.STRING) "\"${value.valueString}\"" else value.valueString ?: ""
    node.setPresentation(getIcon(value), value.type.name.lowercase(), text, value is ObjectValue && value.hasProperties())
  }

  override fun computeChildren(node: XCompositeNode) {
    val value = variable.value as? ObjectValue
    if (value == null) {
      node.addChildren(XValueChildrenList.EMPTY, true)
      return
    }
    value.properties
      .onSuccess { node.addChildren(createChildren(it, this), true) }
      .onError { node.setErrorMessage(it.message ?: it.toString()) }
  }

  companion object {
    /**
     * This stub always returns null, so no variable gets an icon; the library's VariableView picks
     * an icon from the value's type, such as function, array, object or primitive.
     */
    @JvmStatic
    fun getIcon(value: Value): Icon? = null

    internal fun createChildren(variables: List<Variable>, context: VariableContext): XValueChildrenList {
      val list = XValueChildrenList(variables.size)
      for (variable in variables) {
        list.add(VariableView(variable, context))
      }
      return list
    }
  }
}

/** The context of a scope's variables: names are evaluated as they are. */
internal class ScopeVariablesContext(private val scope: Scope, private val parent: VariableContext) : VariableContext by parent {
  override fun getName(): String? = null

  override fun getParent(): VariableContext = parent

  override fun getScope(): Scope = scope
}
