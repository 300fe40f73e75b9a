/*
 * Immutable holder of a zero-based row span and column span, which TraceVirtualFile.toTextRange
 * turns into editor offsets.
 */
package com.intellij.javascript.trace.execution.code;

/**
 * A zero-based range of rows and columns in a source.
 */
public class CodeRange {
  private final int myRowStart;
  private final int myRowEnd;
  private final int myColStart;
  private final int myColEnd;

  /**
   * Arguments come as both rows and then both columns, not as a start point followed by an end
   * point.
   */
  public CodeRange(int rowStart, int rowEnd, int colStart, int colEnd) {
    myRowStart = rowStart;
    myRowEnd = rowEnd;
    myColStart = colStart;
    myColEnd = colEnd;
  }

  public int getRowStart() {
    return myRowStart;
  }

  public int getRowEnd() {
    return myRowEnd;
  }

  public int getColStart() {
    return myColStart;
  }

  public int getColEnd() {
    return myColEnd;
  }
}
