/*
 * Gives the shown length of a frame's function name, where an empty name counts as "(anonymous
 * function)", which is 20; a null frame throws.
 */
package com.intellij.javascript.debugger.console

import org.jetbrains.wip.protocol.runtime.CallFrameValue

internal object FrameNameLength : (CallFrameValue?) -> Int
{
  override fun invoke(frame: CallFrameValue?): Int {
    return (if (frame!!.functionName().length == 0) "(anonymous function)" else frame.functionName()).length
  }
}
