// Stand-in for the IDE platform's EditorEx.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

public interface EditorEx extends Editor, UserDataHolder {
  void setRendererMode(boolean isRendererMode);

  boolean isRendererMode();

  VirtualFile getVirtualFile();

  /**
   * Builds a new gutter on every call; the platform keeps one per editor.
   */
  default EditorGutterComponentEx getGutter() {
    return new EditorGutterComponentEx();
  }
}
