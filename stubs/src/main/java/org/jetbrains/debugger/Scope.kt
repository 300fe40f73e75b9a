// Stand-in for the debugger library's Scope: a frame's scope with its variables.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.ValueManager

interface Scope {
  enum class Type {
    GLOBAL, LOCAL, WITH, CLOSURE, CATCH, LIBRARY, CLASS, INSTANCE, BLOCK, SCRIPT, UNKNOWN
  }

  val type: Type

  val description: String?

  val variablesHost: VariablesHost<*>

  val isGlobal: Boolean
    get() = type == Type.GLOBAL || type == Type.LIBRARY
}

abstract class ScopeBase(override val type: Scope.Type, override val description: String?) : Scope

abstract class DeclarativeScope<VALUE_MANAGER : ValueManager>(type: Scope.Type, description: String?) : ScopeBase(type, description) {
  protected abstract val childrenManager: VariablesHost<VALUE_MANAGER>

  override val variablesHost: VariablesHost<*>
    get() = childrenManager
}
