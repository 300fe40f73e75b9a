// Stand-in for the IDE platform's SelectionModel: the selected range of an editor.
package com.intellij.openapi.editor;

/**
 * A class here, whereas the platform's SelectionModel is an interface.
 */
public class SelectionModel {
  private final Editor editor;
  private int start;
  private int end;

  public SelectionModel(Editor editor) {
    this.editor = editor;
  }

  public void setSelection(int startOffset, int endOffset) {
    start = startOffset;
    end = endOffset;
  }

  public String getSelectedText() {
    return start == end ? null : editor.getDocument().getText().substring(start, end);
  }

  public void removeSelection() {
    start = end;
  }

  public int getSelectionStart() {
    return start;
  }

  public int getSelectionEnd() {
    return end;
  }
}
