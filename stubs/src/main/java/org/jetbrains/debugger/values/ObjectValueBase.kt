// Stand-in for the debugger library's ObjectValueBase: an object value whose properties load once per cache stamp.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariablesHost

abstract class ObjectValueBase<VALUE_LOADER : ValueManager>(private val type: ValueType) : ObjectValue {
  protected abstract val childrenManager: VariablesHost<VALUE_LOADER>

  override fun getType(): ValueType = type

  override fun getClassName(): String? = null

  override fun getProperties(): Promise<List<Variable>> = childrenManager.get()
}
