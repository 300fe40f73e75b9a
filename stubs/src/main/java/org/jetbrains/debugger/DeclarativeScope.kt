// Stand-in for the debugger library's DeclarativeScope: a scope whose variables a VariablesHost loads.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.ValueManager

abstract class DeclarativeScope<VM : ValueManager>(private val type: Scope.Type, val description: String?) : Scope {
  abstract val childrenManager: VariablesHost<VM>

  override fun getType(): Scope.Type = type

  override fun getVariablesHost(): VariablesHost<*> = childrenManager
}
