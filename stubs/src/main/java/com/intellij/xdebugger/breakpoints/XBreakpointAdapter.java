// Stand-in for the IDE debugger's XBreakpointAdapter.
package com.intellij.xdebugger.breakpoints;

public class XBreakpointAdapter<B extends XBreakpoint<?>> implements XBreakpointListener<B> {
}
