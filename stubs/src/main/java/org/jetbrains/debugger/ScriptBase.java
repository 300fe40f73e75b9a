// Stand-in for the debugger library's ScriptBase.
package org.jetbrains.debugger;

import com.intellij.util.Url;
import org.jetbrains.debugger.sourcemap.SourceMap;

public abstract class ScriptBase implements Script {
  private final Type type;
  private final Url url;
  private final int line;
  private final int column;
  private final int endLine;
  private volatile SourceMap sourceMap;

  protected ScriptBase(Type type, Url url, int line, int column, int endLine) {
    this.type = type;
    this.url = url;
    this.line = line;
    this.column = column;
    this.endLine = endLine;
  }

  @Override
  public Url getUrl() {
    return url;
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public SourceMap getSourceMap() {
    return sourceMap;
  }

  @Override
  public void setSourceMap(SourceMap sourceMap) {
    this.sourceMap = sourceMap;
  }

  @Override
  public String getFunctionName() {
    return null;
  }

  @Override
  public int getLine() {
    return line;
  }

  @Override
  public int getColumn() {
    return column;
  }

  @Override
  public int getEndLine() {
    return endLine;
  }

  @Override
  public String toString() {
    return "[url=" + url + ", lineRange=[" + line + ";" + endLine + "]]";
  }
}
