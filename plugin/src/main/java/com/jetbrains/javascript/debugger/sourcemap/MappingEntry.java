package com.jetbrains.javascript.debugger.sourcemap;

import org.jetbrains.annotations.Nullable;

/**
 * One segment of a source map: a generated position and, when it has one, the source position it maps to.
 * Lines and columns are 0-based. Without a source, the source index and the source line and column are -1.
 */
public final class MappingEntry {
  private final int generatedLine;
  private final int generatedColumn;
  private final int source;
  private final int sourceLine;
  private final int sourceColumn;
  @Nullable
  private final String name;

  public MappingEntry(int generatedLine, int generatedColumn, int source, int sourceLine, int sourceColumn, @Nullable String name) {
    this.generatedLine = generatedLine;
    this.generatedColumn = generatedColumn;
    this.source = source;
    this.sourceLine = sourceLine;
    this.sourceColumn = sourceColumn;
    this.name = name;
  }

  public int getGeneratedLine() {
    return generatedLine;
  }

  public int getGeneratedColumn() {
    return generatedColumn;
  }

  /** Index into {@link SourceMap#getSources()}, or -1. */
  public int getSource() {
    return source;
  }

  public int getSourceLine() {
    return sourceLine;
  }

  public int getSourceColumn() {
    return sourceColumn;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return generatedLine + ":" + generatedColumn + " -> " + source + ":" + sourceLine + ":" + sourceColumn + (name == null ? "" : " " + name);
  }
}
