// Stand-in for the IDE debugger's SuspendPolicy.
package com.intellij.xdebugger.breakpoints;

public enum SuspendPolicy {ALL, THREAD, NONE}
