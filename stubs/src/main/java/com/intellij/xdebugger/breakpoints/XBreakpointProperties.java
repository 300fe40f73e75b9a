// Stand-in for the IDE debugger's XBreakpointProperties: the persisted state of a breakpoint's own settings.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.components.PersistentStateComponent;

public abstract class XBreakpointProperties<T> implements PersistentStateComponent<T> {
}
