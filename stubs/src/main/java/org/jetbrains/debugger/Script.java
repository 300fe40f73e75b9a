// Stand-in for the debugger library's Script: a script loaded in the VM.
package org.jetbrains.debugger;

import com.intellij.util.Url;
import org.jetbrains.debugger.sourcemap.SourceMap;

public interface Script {
  enum Type {NATIVE, OTHER, NORMAL}

  Url getUrl();

  Type getType();

  SourceMap getSourceMap();

  void setSourceMap(SourceMap sourceMap);

  String getFunctionName();

  int getLine();

  int getColumn();

  int getEndLine();

  default boolean isWorker() {
    return false;
  }
}
