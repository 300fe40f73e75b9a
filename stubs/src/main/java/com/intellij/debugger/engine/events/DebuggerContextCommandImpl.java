// Stand-in for the IDE Java debugger's DebuggerContextCommandImpl: a command run in a context's suspend context.
package com.intellij.debugger.engine.events;

import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.impl.DebuggerContextImpl;

public abstract class DebuggerContextCommandImpl extends DebuggerCommandImpl {
  private final DebuggerContextImpl debuggerContext;

  protected DebuggerContextCommandImpl(DebuggerContextImpl debuggerContext) {
    this.debuggerContext = debuggerContext;
  }

  public abstract void threadAction(SuspendContextImpl suspendContext);

  @Override
  protected void action() {
    threadAction(debuggerContext.getSuspendContext());
  }
}
