// Stand-in for the IDE platform's TextEditorState: the caret offset.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.FileEditorState;

public final class TextEditorState implements FileEditorState {
  public int caretOffset;
}
