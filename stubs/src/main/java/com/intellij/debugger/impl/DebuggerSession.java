// Stand-in for the IDE Java debugger's DebuggerSession: a Java debug process run without the debugger UI has no XDebugSession.
package com.intellij.debugger.impl;

import com.intellij.xdebugger.XDebugSession;

public class DebuggerSession {
  public XDebugSession getXDebugSession() {
    return null;
  }
}
