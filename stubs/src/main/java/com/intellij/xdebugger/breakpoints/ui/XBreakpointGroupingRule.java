// Stand-in for the IDE debugger's XBreakpointGroupingRule.
package com.intellij.xdebugger.breakpoints.ui;

public abstract class XBreakpointGroupingRule<B, G> {
  private final String id;
  private final String presentableName;

  protected XBreakpointGroupingRule(String id, String presentableName) {
    this.id = id;
    this.presentableName = presentableName;
  }

  public String getId() {
    return id;
  }

  public String getPresentableName() {
    return presentableName;
  }

  public abstract G getGroup(B breakpoint);
}
