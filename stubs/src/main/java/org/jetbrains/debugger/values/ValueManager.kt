// Stand-in for the debugger library's ValueManager: a cache stamp that marks loaded values obsolete.
package org.jetbrains.debugger.values

import java.util.concurrent.atomic.AtomicInteger

open class ValueManager {
  private val cacheStamp = AtomicInteger()

  @Volatile
  var isObsolete: Boolean = false
    private set

  fun getCacheStamp(): Int = cacheStamp.get()

  open fun clearCaches() {
    cacheStamp.incrementAndGet()
  }

  fun markObsolete() {
    isObsolete = true
  }
}
