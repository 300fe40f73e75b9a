// Stand-in for the IDE platform's XSuspendContext: the threads of a paused program.
package com.intellij.xdebugger.frame;

public abstract class XSuspendContext {
  public XExecutionStack getActiveExecutionStack() {
    return null;
  }

  public XExecutionStack[] getExecutionStacks() {
    XExecutionStack active = getActiveExecutionStack();
    return active == null ? new XExecutionStack[0] : new XExecutionStack[]{active};
  }
}
