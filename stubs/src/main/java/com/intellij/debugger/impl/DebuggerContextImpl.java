// Stand-in for the IDE Java debugger's DebuggerContextImpl: the process and its current suspend context.
package com.intellij.debugger.impl;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.SuspendContextImpl;

public class DebuggerContextImpl {
  private final DebugProcessImpl process;
  private final SuspendContextImpl suspendContext;

  public DebuggerContextImpl(DebugProcessImpl process, SuspendContextImpl suspendContext) {
    this.process = process;
    this.suspendContext = suspendContext;
  }

  public SuspendContextImpl getSuspendContext() {
    return suspendContext;
  }
}
