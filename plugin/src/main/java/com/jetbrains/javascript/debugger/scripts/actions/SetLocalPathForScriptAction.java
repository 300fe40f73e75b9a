/*
 * Lets the user map a remote URL to a local path by opening the RemoteUrlMappingHelper dialog of
 * the debug process for the selected node's URL. Because isOnlyFile returns false, non-file nodes
 * are offered too. The action is enabled only when the URL is neither in the local file system nor
 * reported special by JsFileUtil. The node's isFile flag is passed to the dialog along with the
 * URL.
 */
package com.jetbrains.javascript.debugger.scripts.actions;

import com.intellij.javascript.debugger.impl.RemoteUrlMappingHelper;
import com.intellij.javascript.debugger.JsFileUtil;
import com.jetbrains.javascript.debugger.scripts.FileInfo;
import com.jetbrains.javascript.debugger.scripts.FileNode;
import com.jetbrains.javascript.debugger.scripts.ScriptsTreeComponent;

import org.jetbrains.annotations.NotNull;

public class SetLocalPathForScriptAction extends ScriptTreeActionBase {
  public SetLocalPathForScriptAction(ScriptsTreeComponent treeComponent) {
    super(treeComponent, "Specify Local Path...");
  }

  @Override
  protected boolean isOnlyFile() {
    return false;
  }

  @Override
  protected boolean isApplicable(@NotNull FileInfo fileInfo) {
    return !fileInfo.getUrl().isInLocalFileSystem() && !JsFileUtil.isSpecial(fileInfo.getUrl());
  }

  @Override
  protected void perform(@NotNull FileNode node) {
    RemoteUrlMappingHelper remoteUrlMappingHelper = treeComponent.getDebugProcess().getRemoteUrlMappingHelper();
    FileInfo fileInfo = node.getFileInfo();
    remoteUrlMappingHelper.showSetLocalPathDialog(fileInfo.getUrl(), fileInfo.isFile());
  }
}
