// Stand-in for the IDE debugger's XDebuggerUtil: positions and the by-file grouping of breakpoints.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointGroupingRule;

import java.util.List;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  public XSourcePosition createPosition(VirtualFile file, int line) {
    if (file == null) {
      return null;
    }
    return new XSourcePosition() {
      @Override
      public int getLine() {
        return line;
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }

      @Override
      public int getOffset() {
        com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
        return document == null || line >= document.getLineCount() ? -1 : document.getLineStartOffset(line);
      }

      @Override
      public com.intellij.pom.Navigatable createNavigatable(com.intellij.openapi.project.Project project) {
        return new com.intellij.openapi.fileEditor.OpenFileDescriptor(project, file, line, 0);
      }

      @Override
      public String toString() {
        return file.getPath() + ":" + line;
      }
    };
  }

  public <B extends XBreakpoint<?>> List<XBreakpointGroupingRule<B, ?>> getGroupingByFileRuleAsList() {
    return List.of(new XBreakpointGroupingRule<B, String>("by-file", "Group by File") {
      @Override
      public String getGroup(B breakpoint) {
        return breakpoint instanceof XLineBreakpoint<?> line ? line.getFileUrl() : null;
      }
    });
  }
}
