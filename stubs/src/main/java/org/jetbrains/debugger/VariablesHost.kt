// Stand-in for the debugger library's VariablesHost: loads a scope's or object's variables once per cache stamp.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.ValueManager

abstract class VariablesHost<VALUE_MANAGER : ValueManager>(val valueManager: VALUE_MANAGER) {
  @Volatile
  private var result: Promise<List<Variable>>? = null
  @Volatile
  private var cacheStamp = -1

  protected abstract fun load(): Promise<List<Variable>>

  @Synchronized
  fun get(): Promise<List<Variable>> {
    val cached = result
    if (cached != null && cacheStamp == valueManager.getCacheStamp() && !cached.isRejected) {
      return cached
    }
    return load().also { result = it }
  }

  fun updateCacheStamp() {
    cacheStamp = valueManager.getCacheStamp()
  }

  fun clearCaches() {
    result = null
  }
}
