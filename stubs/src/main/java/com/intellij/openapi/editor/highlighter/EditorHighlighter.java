// Stand-in for the IDE platform's EditorHighlighter: colors an editor's text.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
  void setText(CharSequence text);
}
