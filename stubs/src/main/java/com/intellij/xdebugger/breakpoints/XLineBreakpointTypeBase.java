// Stand-in for the IDE debugger's XLineBreakpointTypeBase: a line breakpoint type with an editors provider.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

public abstract class XLineBreakpointTypeBase extends XLineBreakpointType<XBreakpointProperties> {
  private final XDebuggerEditorsProvider editorsProvider;

  protected XLineBreakpointTypeBase(String id, String title, XDebuggerEditorsProvider editorsProvider) {
    super(id, title);
    this.editorsProvider = editorsProvider;
  }

  @Override
  public XDebuggerEditorsProvider getEditorsProvider() {
    return editorsProvider;
  }
}
