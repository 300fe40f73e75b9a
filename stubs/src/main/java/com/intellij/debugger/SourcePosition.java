// Stand-in for the IDE Java debugger's SourcePosition: a file and a 0-based line.
package com.intellij.debugger;

import com.intellij.psi.PsiFile;

public class SourcePosition {
  private final PsiFile file;
  private final int line;

  private SourcePosition(PsiFile file, int line) {
    this.file = file;
    this.line = line;
  }

  public static SourcePosition createFromLine(PsiFile file, int line) {
    return new SourcePosition(file, line);
  }

  public PsiFile getFile() {
    return file;
  }

  public int getLine() {
    return line;
  }
}
