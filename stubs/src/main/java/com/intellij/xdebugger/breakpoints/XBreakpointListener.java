// Stand-in for the IDE debugger's XBreakpointListener.
package com.intellij.xdebugger.breakpoints;

import java.util.EventListener;

public interface XBreakpointListener<B extends XBreakpoint<?>> extends EventListener {
  default void breakpointAdded(B breakpoint) {
  }

  default void breakpointRemoved(B breakpoint) {
  }

  default void breakpointChanged(B breakpoint) {
  }
}
