/*
 * Runs each given task in list order; a throwing task stops the rest.
 */
package com.intellij.javascript.debugger.console

internal class FlushTasks internal constructor(private val tasks: List<Runnable>) : () -> Unit {
  override fun invoke() {
    for (r in tasks) {
      r.run()
    }
  }
}
