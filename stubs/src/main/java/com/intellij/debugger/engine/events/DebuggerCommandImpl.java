// Stand-in for the IDE Java debugger's DebuggerCommandImpl: a command run on the manager thread.
package com.intellij.debugger.engine.events;

import com.intellij.openapi.diagnostic.Logger;

public abstract class DebuggerCommandImpl {
  protected abstract void action() throws Exception;

  public final void run() {
    try {
      action();
    }
    catch (Exception e) {
      Logger.getInstance(DebuggerCommandImpl.class).error(e);
    }
  }
}
