// Stand-in for the IDE debugger's XDebuggerEditorsProvider: the file type and documents of the
// expressions typed in watches, evaluation and breakpoint conditions.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

public abstract class XDebuggerEditorsProvider {
  public abstract FileType getFileType();

  public abstract Document createDocument(Project project, String text, XSourcePosition sourcePosition);
}
