// Stand-in for the debugger library's AsyncValueLoader: loads a value once and hands out the same promise.
package org.jetbrains.concurrency

abstract class AsyncValueLoader<T> {
  @Volatile
  private var promise: Promise<T>? = null

  protected abstract fun load(promise: AsyncPromise<T>): Promise<T>

  @Synchronized
  fun get(): Promise<T> {
    promise?.let { if (!it.isRejected) return it }
    val result = AsyncPromise<T>()
    val loaded = load(result)
    if (loaded !== result) loaded.processed(result)
    promise = result
    return result
  }

  @Synchronized
  fun reset() {
    promise = null
  }
}
