// Stand-in for the IDE platform's XDebugTabLayouter: adds tabs to a debug session's window.
package com.intellij.xdebugger.ui;

public class XDebugTabLayouter {
}
