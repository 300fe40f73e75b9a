// Stand-in for the debugger library's StepAction.
package org.jetbrains.debugger

enum class StepAction {
  CONTINUE, IN, OVER, OUT
}
