// Stand-in for the IDE Java debugger's DebugProcessListener: told when the debugged JVM pauses.
package com.intellij.debugger.engine;

public interface DebugProcessListener {
  void paused(SuspendContextImpl suspendContext);
}
