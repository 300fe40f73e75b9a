// Stand-in for the IDE platform's LexerEditorHighlighter: an editor highlighter driven by a syntax highlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter syntaxHighlighter;
  private CharSequence text = "";

  public LexerEditorHighlighter(SyntaxHighlighter syntaxHighlighter, EditorColorsScheme scheme) {
    // The scheme is ignored and setText only stores the text; the platform lexes the text and
    // colours it.
    this.syntaxHighlighter = syntaxHighlighter;
  }

  public SyntaxHighlighter getSyntaxHighlighter() {
    return syntaxHighlighter;
  }

  @Override
  public void setText(CharSequence text) {
    this.text = text;
  }
}
