// Stand-in for the IDE debugger's RestorableStateNode: a tree node whose state can be restored after a rebuild.
package com.intellij.xdebugger.impl.ui.tree.nodes;

public interface RestorableStateNode {
  String getName();
}
