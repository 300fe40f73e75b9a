// Stand-in for the IDE debugger's XValue: a value shown in the debugger's trees.
package com.intellij.xdebugger.frame;

public abstract class XValue {
}
