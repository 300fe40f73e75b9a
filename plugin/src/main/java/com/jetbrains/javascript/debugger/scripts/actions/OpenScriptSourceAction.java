/*
 * An "Open Source" action that hands the selected node to its own navigateToSource. It is also
 * bound to the standard edit-source shortcut inside the tree's main component.
 */
package com.jetbrains.javascript.debugger.scripts.actions;

import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.jetbrains.javascript.debugger.scripts.FileNode;
import com.jetbrains.javascript.debugger.scripts.ScriptsTreeComponent;

import org.jetbrains.annotations.NotNull;

public class OpenScriptSourceAction extends ScriptTreeActionBase {
  public OpenScriptSourceAction(ScriptsTreeComponent treeComponent) {
    super(treeComponent, "Open Source");

    registerCustomShortcutSet(CommonShortcuts.getEditSource(), treeComponent.getMainComponent());
  }

  @Override
  protected void perform(@NotNull FileNode node) {
    node.navigateToSource();
  }
}
