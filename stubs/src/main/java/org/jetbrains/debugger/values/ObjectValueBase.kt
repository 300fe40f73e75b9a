// Stand-in for the debugger library's ObjectValueBase: an object value whose properties load once per cache stamp.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariablesHost

abstract class ObjectValueBase<VALUE_LOADER : ValueManager>(private val type: ValueType) : ObjectValue {
  protected open val childrenManager: VariablesHost<VALUE_LOADER>
    get() = propertiesHost

  override fun getType(): ValueType = type

  override fun getClassName(): String? = null

  override fun getProperties(): Promise<List<Variable>> = childrenManager.get()

  // The older shape: the value manager comes with the constructor and the properties load into an AsyncResult.
  @JvmField
  protected var valueManager: VALUE_LOADER? = null

  constructor(type: ValueType, valueManager: VALUE_LOADER) : this(type) {
    this.valueManager = valueManager
  }

  protected open fun loadProperties(result: com.intellij.openapi.util.AsyncResult<MutableList<Variable>>) {
    result.reject("${javaClass.name} loads no properties")
  }

  fun updateCacheStamp() = propertiesHost.updateCacheStamp()

  private val propertiesHost: VariablesHost<VALUE_LOADER> by lazy {
    object : VariablesHost<VALUE_LOADER>(valueManager!!) {
      override fun load(): Promise<List<Variable>> {
        val promise = org.jetbrains.concurrency.AsyncPromise<List<Variable>>()
        val result = com.intellij.openapi.util.AsyncResult<MutableList<Variable>>()
        result.doWhenDone(Runnable { promise.setResult(result.result) })
        result.doWhenRejected(Runnable { promise.setError(result.error) })
        loadProperties(result)
        return promise
      }
    }
  }
}
