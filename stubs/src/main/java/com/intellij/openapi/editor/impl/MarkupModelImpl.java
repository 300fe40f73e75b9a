// Stand-in for the IDE platform's markup model: range highlighters over a document, painted as highlights
// of a Swing text component (background colour, or the effect colour when there is no background).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class MarkupModelImpl implements MarkupModel {
  private final Document document;
  private final JTextComponent component;
  private final List<Highlighter> highlighters = new ArrayList<>();

  public MarkupModelImpl(Document document, JTextComponent component) {
    this.document = document;
    this.component = component;
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public synchronized RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes,
                                                           HighlighterTargetArea targetArea) {
    if (startOffset < 0 || startOffset > endOffset || endOffset > document.getTextLength()) {
      throw new IllegalArgumentException("Invalid range specified: (" + startOffset + "," + endOffset + "); document length=" + document.getTextLength());
    }
    // The target area is ignored, so LINES_IN_RANGE paints only the exact range, where the
    // platform covers whole lines.
    Highlighter highlighter = new Highlighter(startOffset, endOffset, layer, textAttributes);
    Color color = textAttributes.getBackgroundColor() != null ? textAttributes.getBackgroundColor() : textAttributes.getEffectColor();
    if (component != null && color != null) {
      try {
        // The layer plays no part in painting here, and overlapping highlights just stack in the
        // order they were added; the platform orders them by layer.
        highlighter.tag = component.getHighlighter().addHighlight(startOffset, endOffset, new DefaultHighlighter.DefaultHighlightPainter(color));
      }
      catch (BadLocationException e) {
        throw new IllegalArgumentException(e);
      }
    }
    highlighters.add(highlighter);
    return highlighter;
  }

  @Override
  public synchronized void removeHighlighter(RangeHighlighter highlighter) {
    Highlighter h = (Highlighter)highlighter;
    if (highlighters.remove(h)) {
      h.valid = false;
      if (h.tag != null) {
        component.getHighlighter().removeHighlight(h.tag);
      }
    }
  }

  @Override
  public synchronized RangeHighlighter[] getAllHighlighters() {
    return highlighters.toArray(new RangeHighlighter[0]);
  }

  public synchronized void removeAllHighlighters() {
    for (RangeHighlighter highlighter : getAllHighlighters()) {
      removeHighlighter(highlighter);
    }
  }

  private static final class Highlighter implements RangeHighlighter {
    private final int start;
    private final int end;
    private final int layer;
    private final TextAttributes attributes;
    private volatile boolean valid = true;
    private Object tag;

    Highlighter(int start, int end, int layer, TextAttributes attributes) {
      // The offsets are fixed at creation and do not move when the document is edited, unlike the
      // platform's highlighters, which follow the text.
      this.start = start;
      this.end = end;
      this.layer = layer;
      this.attributes = attributes;
    }

    @Override
    public int getStartOffset() {
      return start;
    }

    @Override
    public int getEndOffset() {
      return end;
    }

    @Override
    public int getLayer() {
      return layer;
    }

    @Override
    public TextAttributes getTextAttributes() {
      return attributes;
    }

    @Override
    public boolean isValid() {
      return valid;
    }

    @Override
    public String toString() {
      return "RangeHighlighter[" + start + "," + end + "] layer " + layer;
    }
  }
}
