/*
 * Base class for actions on the scripts tree. update enables the action only when a node is
 * selected, the node is a file unless isOnlyFile returns false, and isApplicable accepts its
 * FileInfo. actionPerformed reads the selection again and passes it to perform, which subclasses
 * supply.
 */
package com.jetbrains.javascript.debugger.scripts.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.jetbrains.javascript.debugger.scripts.FileInfo;
import com.jetbrains.javascript.debugger.scripts.FileNode;
import com.jetbrains.javascript.debugger.scripts.ScriptsTreeComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ScriptTreeActionBase extends AnAction {
  protected final ScriptsTreeComponent treeComponent;

  protected ScriptTreeActionBase(@NotNull ScriptsTreeComponent treeComponent, @Nullable String text) {
    super(text);

    this.treeComponent = treeComponent;
  }

  /**
   * This hook defaults to true, which limits the action to nodes whose FileInfo is a file.
   * Override it to return false to allow non-file nodes.
   */
  protected boolean isOnlyFile() {
    return true;
  }

  @Override
  public final void update(AnActionEvent e) {
    boolean visible;
    FileNode selectedNode = treeComponent.getSelectedNode();
    if (selectedNode == null) {
      visible = false;
    }
    else {
      FileInfo fileInfo = selectedNode.getFileInfo();
      // Example: with isOnlyFile false, a non-file node passes this step, and only isApplicable
      // decides.
      visible = !isOnlyFile() || fileInfo.isFile();
      visible = visible && isApplicable(fileInfo);
    }

    // Only the enabled flag is set here; the presentation's visibility is left unchanged.
    e.getPresentation().setEnabled(visible);
  }

  /**
   * Return {@code true} if this script tree action is applicable for the passed file.
   */
  protected boolean isApplicable(@NotNull FileInfo fileInfo) {
    return true;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    FileNode selectedNode = treeComponent.getSelectedNode();
    // The selection is checked for null again rather than trusting the earlier update call.
    if (selectedNode != null) {
      perform(selectedNode);
    }
  }

  @NotNull
  protected final Project getProject() {
    // The project is looked up through the debug process's session on every call.
    return treeComponent.getDebugProcess().getSession().getProject();
  }

  protected abstract void perform(@NotNull FileNode selectedNode);
}
