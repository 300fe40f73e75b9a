// Stand-in for the IDE platform's HighlighterFactory.
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Ignores the file, so unlike the platform the highlighter does not depend on file type.
 */
public final class HighlighterFactory {
  private HighlighterFactory() {
  }

  public static EditorHighlighter createHighlighter(VirtualFile file, EditorColorsScheme scheme, Project project) {
    return new LexerEditorHighlighter(new com.intellij.openapi.fileTypes.SyntaxHighlighter() {}, scheme);
  }
}
