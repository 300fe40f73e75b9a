// Stand-in for the IDE platform's RangeHighlighter.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {
  int getStartOffset();

  int getEndOffset();

  int getLayer();

  TextAttributes getTextAttributes();

  boolean isValid();
}
