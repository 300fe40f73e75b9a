// Stand-in for the IDE platform's SelectionModel.
package com.intellij.openapi.editor;

public interface SelectionModel {
  void setSelection(int startOffset, int endOffset);

  void removeSelection();

  int getSelectionStart();

  int getSelectionEnd();
}
