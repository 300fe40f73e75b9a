// Stand-in for the IDE platform's XDebuggerEditorsProvider: the file type of expression editors.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.fileTypes.FileType;

public abstract class XDebuggerEditorsProvider {
  public abstract FileType getFileType();
}
