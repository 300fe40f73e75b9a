// Stand-in for the IDE platform's OpenFileDescriptor: a file with an optional 0-based line and column.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileDescriptor implements com.intellij.pom.Navigatable {
  private final Project project;
  private final VirtualFile file;
  private final int line;
  private final int column;

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    this.project = project;
    this.file = file;
    this.line = line;
    this.column = column;
  }

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, -1, -1);
  }

  public VirtualFile getFile() {
    return file;
  }

  public Project getProject() {
    return project;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  public void navigateIn(Editor editor) {
    if (line < 0) {
      return;
    }
    Document document = editor.getDocument();
    int lineStart = document.getLineStartOffset(Math.min(line, document.getLineCount() - 1));
    int lineEnd = document.getLineEndOffset(Math.min(line, document.getLineCount() - 1));
    // Moves the caret without scrolling the editor to it, unlike the platform.
    editor.getCaretModel().moveToOffset(Math.min(lineStart + Math.max(column, 0), lineEnd));
  }

  /** Opens the file in the project's file editors and moves their carets to the position. */
  @Override
  public void navigate(boolean requestFocus) {
    for (FileEditor editor : FileEditorManager.getInstance(project).openFile(file, requestFocus)) {
      if (editor instanceof TextEditor) {
        navigateIn(((TextEditor)editor).getEditor());
      }
    }
  }

  /**
   * Only opens the file; unlike the platform, this method does not itself move the caret to the
   * line and column.
   */
  public boolean navigateInEditor(Project project, boolean requestFocus) {
    return FileEditorManager.getInstance(project).openFile(file, requestFocus).length > 0;
  }
}
