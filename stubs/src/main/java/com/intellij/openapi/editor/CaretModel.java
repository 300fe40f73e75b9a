// Stand-in for the IDE platform's CaretModel.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  void addCaretListener(com.intellij.openapi.editor.event.CaretListener listener);
}
