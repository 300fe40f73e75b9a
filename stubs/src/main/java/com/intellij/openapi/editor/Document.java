// Stand-in for the IDE platform's Document: editable text with line arithmetic.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface Document extends UserDataHolder {
  String getText();

  default String getText(TextRange range) {
    return range.substring(getText());
  }

  CharSequence getCharsSequence();

  default CharSequence getImmutableCharSequence() {
    return getText();
  }

  int getTextLength();

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  void setText(CharSequence text);

  void insertString(int offset, CharSequence text);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence text);

  long getModificationStamp();

  boolean isWritable();

  void addDocumentListener(DocumentListener listener);

  void removeDocumentListener(DocumentListener listener);
}
