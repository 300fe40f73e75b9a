/*
 * Opens the source behind the selected script-tree file node. If the node's URL is not the same
 * Url object as its script's URL, it builds a debugger source position at offset 0 in the file
 * from Scripts.findRemoteFile and navigates to it. Otherwise it asks Scripts for the script's
 * resolved file asynchronously and opens it in an editor through a ConsumerOnEdt bound to the
 * project.
 */
package com.jetbrains.javascript.debugger.scripts.actions;

import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.javascript.debugger.scripts.ConsumerOnEdt;
import com.jetbrains.javascript.debugger.scripts.FileInfo;
import com.jetbrains.javascript.debugger.scripts.FileNode;
import com.jetbrains.javascript.debugger.scripts.ScriptInfo;
import com.jetbrains.javascript.debugger.scripts.Scripts;
import com.jetbrains.javascript.debugger.scripts.ScriptsTreeComponent;

import org.jetbrains.annotations.NotNull;

public class OpenActualScriptSourceAction extends ScriptTreeActionBase {
  public OpenActualScriptSourceAction(ScriptsTreeComponent treeComponent) {
    super(treeComponent, "Open Actual Source");
  }

  @Override
  protected void perform(@NotNull FileNode node) {
    FileInfo fileInfo = node.getFileInfo();
    ScriptInfo script = fileInfo.getScript();
    // Precondition: this action expects the selected node's FileInfo to carry a script.
    assert script != null;

    Url url = fileInfo.getUrl();
    JavaScriptDebugProcess<?> debugProcess = treeComponent.getDebugProcess();
    // The comparison uses != on references, so only the script's own Url instance reaches the
    // resolved-file path below.
    if (url != script.getUrl()) {
      XSourcePosition position = XDebuggerUtil.getInstance().createPosition(Scripts.findRemoteFile(script, url), 0);
      // If no position can be created, the action ends without navigating anywhere.
      if (position != null) {
        position.createNavigatable(getProject()).navigate(true);
      }
      return;
    }

    //noinspection unchecked
    Scripts.getResolvedFile(script, debugProcess).doWhenDone(new ConsumerOnEdt<VirtualFile>(getProject()) {
      @Override
      public void consume(@NotNull Project project, VirtualFile file) {
        // The file is opened with focus requested, so the editor becomes active.
        FileEditorManager.getInstance(project).openFile(file, true);
      }
    });
  }
}
