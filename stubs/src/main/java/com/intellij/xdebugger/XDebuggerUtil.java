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

  /** Hands the line's leaf PSI elements (of the document's text parsed as JavaScript), in order, to the processor until it returns false. */
  public void iterateLine(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Document document, int line,
                          com.intellij.util.Processor<? super com.intellij.psi.PsiElement> processor) {
    // This stub ignores the project and parses the document's text as JavaScript on each call. The
    // platform instead uses the PSI file the project keeps for the document, in whatever language
    // it is.
    visitLeaves(com.intellij.lang.javascript.psi.impl.JSElementImpl.parse(document.getText()), document.getLineStartOffset(line),
                document.getLineEndOffset(line), processor);
  }

  private static boolean visitLeaves(com.intellij.psi.PsiElement element, int start, int end,
                                     com.intellij.util.Processor<? super com.intellij.psi.PsiElement> processor) {
    com.intellij.psi.PsiElement[] children = element.getChildren();
    if (children.length == 0) {
      return element.getTextOffset() < start || element.getTextOffset() >= end || processor.process(element);
    }
    for (com.intellij.psi.PsiElement child : children) {
      if (!visitLeaves(child, start, end, processor)) return false;
    }
    return true;
  }
}
