package com.jetbrains.javascript.debugger.scripts;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hidden root of the scripts tree: the script manager's root folder.
 */
class RootScriptsNode extends FileNode {
  RootScriptsNode(@NotNull JavaScriptDebugProcess<?> debugProcess, @NotNull FileInfo rootInfo, @Nullable NodeDescriptor parent) {
    super("", rootInfo, debugProcess, parent);
  }
}
