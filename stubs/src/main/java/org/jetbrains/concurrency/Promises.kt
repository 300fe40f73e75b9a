// Stand-in for the debugger library's promise factories.
package org.jetbrains.concurrency

object Promises {
  @JvmStatic
  fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise<T>().also { it.setResult(value) }

  @JvmStatic
  fun <T> nullPromise(): Promise<T?> = resolvedPromise(null)

  @JvmStatic
  fun <T> rejectedPromise(error: Throwable): Promise<T> = AsyncPromise<T>().also { it.setError(error) }

  @JvmStatic
  fun <T> rejectedPromise(message: String): Promise<T> = rejectedPromise(RuntimeException(message))
}

fun <T> resolvedPromise(value: T): Promise<T> = Promises.resolvedPromise(value)

fun <T> nullPromise(): Promise<T?> = Promises.nullPromise()

fun <T> rejectedPromise(message: String): Promise<T> = Promises.rejectedPromise(message)
