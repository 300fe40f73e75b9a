// Stand-in for the IDE platform's MarkupModel.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;

public interface MarkupModel {
  Document getDocument();

  RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea);

  void removeHighlighter(RangeHighlighter highlighter);

  RangeHighlighter[] getAllHighlighters();
}
