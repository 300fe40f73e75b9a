package com.intellij.javascript.debugger.console

import com.intellij.ui.SimpleColoredText
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTreeListener
import com.intellij.xdebugger.impl.ui.tree.nodes.RestorableStateNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueTextRendererImpl

// Once the root node has loaded, captures its rendered value text and resolves the root's load promise.
internal class NodeLoadListener(
  private val root: TreeRoot,
  private val tree: HeadlessDebuggerTree,
) : XDebuggerTreeListener {
  override fun nodeLoaded(node: RestorableStateNode, name: String) {
    // Loads of other nodes are ignored.
    if (node == root.rootNode) {
      val nodeText = SimpleColoredText()
      val renderer = XValueTextRendererImpl(nodeText)
      root.rootNode.valuePresentation!!.renderValue(renderer)
      root.coloredText = nodeText
      // One-shot listener: it detaches before resolving, so later node loads never overwrite the
      // text or resolve the promise again.
      tree.removeTreeListener(this)
      root.loadPromise.setResult(root)
    }
  }
}
