// Stand-in for the IDE debugger's XDebugProcess: the process of one debug session.
package com.intellij.xdebugger;

public abstract class XDebugProcess {
  private final XDebugSession session;

  protected XDebugProcess(XDebugSession session) {
    this.session = session;
  }

  public XDebugSession getSession() {
    return session;
  }
}
