// Stand-in for the IDE platform's XValuePlace.
package com.intellij.xdebugger.frame;

public enum XValuePlace {TREE, TOOLTIP}
