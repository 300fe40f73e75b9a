// Stand-in for the IDE platform's TextRange.
package com.intellij.openapi.util;

public class TextRange {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
  private final int startOffset;
  private final int endOffset;

  public TextRange(int startOffset, int endOffset) {
    // Any pair of offsets is kept; the platform's TextRange rejects a negative start or a start
    // after the end.
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public static TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public int getLength() {
    return endOffset - startOffset;
  }

  public boolean isEmpty() {
    return startOffset >= endOffset;
  }

  public boolean contains(int offset) {
    return startOffset <= offset && offset < endOffset;
  }

  public boolean containsOffset(int offset) {
    return startOffset <= offset && offset <= endOffset;
  }

  public boolean contains(TextRange range) {
    return startOffset <= range.startOffset && range.endOffset <= endOffset;
  }

  public String substring(String text) {
    return text.substring(startOffset, endOffset);
  }

  public TextRange shiftRight(int delta) {
    return new TextRange(startOffset + delta, endOffset + delta);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange range && range.startOffset == startOffset && range.endOffset == endOffset;
  }

  @Override
  public int hashCode() {
    return startOffset * 31 + endOffset;
  }

  @Override
  public String toString() {
    return "(" + startOffset + "," + endOffset + ")";
  }
}
