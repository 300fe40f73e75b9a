// Stand-in for the IDE platform's Editor.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public interface Editor {
  Document getDocument();

  Project getProject();

  JComponent getComponent();

  JComponent getContentComponent();

  CaretModel getCaretModel();

  boolean isDisposed();

  EditorSettings getSettings();

  com.intellij.openapi.editor.markup.MarkupModel getMarkupModel();

  void addEditorMouseMotionListener(com.intellij.openapi.editor.event.EditorMouseMotionListener listener);

  LogicalPosition xyToLogicalPosition(java.awt.Point point);

  ScrollingModel getScrollingModel();
  default com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    return new com.intellij.openapi.editor.ex.util.LexerEditorHighlighter(new com.intellij.openapi.fileTypes.SyntaxHighlighter() {},
                                                                          getColorsScheme());
  }

  default com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme();
  }

  /**
   * Each call returns a fresh, empty model, so a selection does not persist between calls, unlike
   * the platform's editor.
   */
  default SelectionModel getSelectionModel() {
    return new SelectionModel(this);
  }
}
