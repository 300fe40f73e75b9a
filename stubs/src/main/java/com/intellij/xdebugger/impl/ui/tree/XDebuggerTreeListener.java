// Stand-in for the IDE debugger's XDebuggerTreeListener: told when a node has loaded its presentation.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.xdebugger.impl.ui.tree.nodes.RestorableStateNode;

import java.util.EventListener;

public interface XDebuggerTreeListener extends EventListener {
  default void nodeLoaded(RestorableStateNode node, String name) {
  }
}
