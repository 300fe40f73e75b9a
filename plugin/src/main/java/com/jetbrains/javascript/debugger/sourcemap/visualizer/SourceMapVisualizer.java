/*
 * Colours the text of a generated file, or of one of its sources, by the source-map entries that
 * cover it. Each segment starts where the previous segment on its line ended, or at column 0, and
 * runs to the next entry's column on that line or to the line end. Its colour cycles through five
 * colours by source line, and whole lines skipped between entries get a light-grey unmapped
 * marker. The selected-segment outline uses layer 6100, above the 6000 of these colours, so it is
 * drawn over them.
 */
package com.jetbrains.javascript.debugger.sourcemap.visualizer;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;
import com.intellij.util.Url;
import com.jetbrains.javascript.debugger.sourcemap.MappingEntry;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

public final class SourceMapVisualizer {
  public static final TextAttributes UNMAPPED_MARKER = createTextAttributes(JBColor.LIGHT_GRAY);
  /**
   * Has no background, only a black rounded box, so the segment's colour still shows through the
   * outline.
   */
  public static final TextAttributes SELECTED_MARKER = new TextAttributes(null, null, JBColor.BLACK, EffectType.ROUNDED_BOX, 0);
  private static final TextAttributes[] MAPPED_MARKERS = new TextAttributes[]{
    createTextAttributes(new Color(0xffff66)),
    createTextAttributes(new Color(0xffcc66)),
    createTextAttributes(new Color(0xffbbbb)),
    createTextAttributes(new Color(0xaaffff)),
    createTextAttributes(new Color(0xffaaff)),
  };

  private static TextAttributes createTextAttributes(Color color) {
    return new TextAttributes(null, color, JBColor.WHITE, EffectType.BOXED, 0);
  }

  private static TextAttributes getTextAttributes(int sourceLine) {
    return sourceLine == -1 ? UNMAPPED_MARKER : MAPPED_MARKERS[sourceLine % MAPPED_MARKERS.length];
  }

  /**
   * Walks getMappings in list order and assumes the generated lines never decrease, since line and
   * column carry over from one entry to the next.
   */
  public static void addMarkersToGeneratedFile(SourceMap map, MarkupModel markupModel) {
    Document document = markupModel.getDocument();

    // column holds the next entry's column from the previous step, so segments on a line touch
    // each other, and it goes back to 0 when the line changes.
    int line = 0;
    int column = 0;

    List<MappingEntry> mappings = map.getMappings();
    for (int i = 0; i < mappings.size(); i++) {
      MappingEntry entry = mappings.get(i);

      MappingEntry nextEntry = i + 1 < mappings.size() ? mappings.get(i + 1) : null;

      if (entry.getGeneratedLine() - line > 1) {
        markupModel.addRangeHighlighter(document.getLineStartOffset(line + 1), document.getLineEndOffset(entry.getGeneratedLine() - 1), 6000, UNMAPPED_MARKER, HighlighterTargetArea.EXACT_RANGE);
      }

      line = entry.getGeneratedLine();

      int lineStart = document.getLineStartOffset(line);
      // Uses the carried column, not the entry's own, so the first segment on a line starts at the
      // line start.
      int startOffset = lineStart + column;
      int endOffset;
      //noinspection DuplicateExpressions
      if (nextEntry == null || nextEntry.getGeneratedLine() != line) {
        endOffset = document.getLineEndOffset(line);
        column = 0;
      }
      else {
        column = nextEntry.getGeneratedColumn();
        endOffset = lineStart + column;
      }

      addHighlighter(markupModel, entry, startOffset, endOffset);
    }
  }

  public static RangeHighlighter addSelectedHighlighter(MarkupModel markupModel, int startOffset, int endOffset) {
    return markupModel.addRangeHighlighter(startOffset, endOffset, 6100, SELECTED_MARKER, HighlighterTargetArea.EXACT_RANGE);
  }

  private static void addHighlighter(MarkupModel markupModel, MappingEntry markupEntry, int startOffset, int endOffset) {
    markupModel.addRangeHighlighter(startOffset, endOffset, 6000, getTextAttributes(markupEntry.getSourceLine()), HighlighterTargetArea.EXACT_RANGE);
  }

  /**
   * Does the same walk over the entries that findEntries returns for one source URL, using source
   * lines and columns instead of generated ones.
   */
  public static void addMarkersToSourceFile(SourceMap map, MarkupModel markupModel, Url sourceUrl) {
    MappingEntry[] entries = map.getSourceResolver().findEntries(Collections.singletonList(sourceUrl), map, null);
    assert entries != null;

    Document document = markupModel.getDocument();

    int line = 0;
    int column = 0;

    for (int i = 0; i < entries.length; i++) {
      MappingEntry entry = entries[i];

      MappingEntry nextEntry = i + 1 < entries.length ? entries[i + 1] : null;

      // Lines of the source with no entry between two mapped lines are greyed as unmapped.
      if (entry.getSourceLine() - line > 1) {
        markupModel.addRangeHighlighter(document.getLineStartOffset(line + 1), document.getLineEndOffset(entry.getSourceLine() - 1), 6000, UNMAPPED_MARKER, HighlighterTargetArea.EXACT_RANGE);
      }

      line = entry.getSourceLine();
      assert entry.getSourceLine() > -1;

      int startOffset;
      int endOffset;
      int lineStart = document.getLineStartOffset(line);
      startOffset = lineStart + column;
      //noinspection DuplicateExpressions
      if (nextEntry == null || nextEntry.getSourceLine() != line) {
        endOffset = document.getLineEndOffset(line);
        column = 0;
      }
      else {
        column = nextEntry.getSourceColumn();
        endOffset = lineStart + column;
      }

      addHighlighter(markupModel, entry, startOffset, endOffset);
    }
  }
}
