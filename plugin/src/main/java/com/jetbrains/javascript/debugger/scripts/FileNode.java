/*
 * Tree node that shows one FileInfo. Its label, icon, weight and leaf status come from that
 * FileInfo, and only the URL decides equality. buildChildren makes child nodes from
 * FileInfo.getChildren and folds runs of directories that each have one directory child into a
 * single node labelled like "a/b". Opening a file node navigates through the debug process's
 * finder, and falls back to the remote file from Scripts.findRemoteFile.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.CachingSimpleNode;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.util.Url;

import java.awt.event.InputEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileNode extends CachingSimpleNode {
  private final String name;
  protected final FileInfo fileInfo;
  protected final JavaScriptDebugProcess<?> debugProcess;

  public FileNode(String name, @NotNull FileInfo fileInfo, JavaScriptDebugProcess<?> debugProcess, @Nullable NodeDescriptor parent) {

    super(debugProcess.getSession().getProject(), parent);

    this.name = name;
    this.fileInfo = fileInfo;
    this.debugProcess = debugProcess;
  }

  protected void update(final PresentationData presentationData) {
    presentationData.addText(name, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    presentationData.setIcon(fileInfo.getIcon());
  }

  @Override
  public boolean isAlwaysLeaf() {
    return fileInfo.isFile();
  }

  @Override
  public int getWeight() {
    return fileInfo.getWeight();
  }

  @NotNull
  @Override
  public Object[] getEqualityObjects() {
    // Nodes with the same URL count as equal, so a rebuilt node matches the one it replaces.
    return new Object[]{fileInfo.getUrl()};
  }

  @NotNull
  public FileInfo getFileInfo() {
    return fileInfo;
  }

  @Override
  protected SimpleNode[] buildChildren() {
    FileInfo[] children = fileInfo.getChildren();
    if (children.length == 0) {
      return NO_CHILDREN;
    }

    SimpleNode[] result = new SimpleNode[children.length];

    int i = 0;
    StringBuilder nameBuilder = new StringBuilder();
    for (FileInfo child : children) {
      nameBuilder.append(child.getName());

      FileInfo next;
      // Stops at a file so a lone file keeps its own node. If a holds only b, and b holds only
      // c.js, the result is node "a/b" whose child is c.js.
      while ((next = child.getSingleChild()) != null && !next.isFile()) {
        nameBuilder.append('/').append(next.getName());
        child = next;
      }

      result[i++] = new FileNode(nameBuilder.toString(), child, debugProcess, this);
      // Clears the builder so the next sibling's label starts empty.
      nameBuilder.setLength(0);
    }

    return result;
  }

  @Override
  public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) {
    // Only file entries navigate.
    if (fileInfo.isFile()) {
      navigateToSource();
    }
  }

  public void navigateToSource() {
    ScriptInfo scriptInfo = fileInfo.getScript();
    assert scriptInfo != null;
    Url url = fileInfo.getUrl();
    // A navigatable from the finder wins; the remote file is looked up only when there is none.
    Navigatable navigatable = debugProcess.getFinder().getDelegate().findNavigatable(url, debugProcess.getSession().getProject());
    if (navigatable == null) {
      VirtualFile file = Scripts.findRemoteFile(scriptInfo, url);
      if (file == null) {
        return;
      }
      new OpenFileDescriptor(debugProcess.getSession().getProject(), file)
        .navigateInEditor(debugProcess.getSession().getProject(), true);
    }
    else {
      navigatable.navigate(true);
    }
  }
}
