// Stand-in for the IDE platform's PsiManager: the PSI file of a virtual file (the JavaScript PSI stand-in for .js files, else a plain file over its text).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiManager {
  private final Project project;

  private PsiManager(Project project) {
    this.project = project;
  }

  public static PsiManager getInstance(Project project) {
    return new PsiManager(project);
  }

  public Project getProject() {
    return project;
  }

  /** A JavaScript file's PSI, or a plain file over the text. */
  public PsiFile findFile(VirtualFile file) {
    if ("js".equals(file.getExtension())) {
      com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
      return com.intellij.lang.javascript.psi.impl.JSElementImpl.parseFile(project, file, document == null ? "" : document.getText());
    }
    return new PsiFile() {
      @Override
      public VirtualFile getVirtualFile() {
        return file;
      }

      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public String getText() {
        com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
        return document == null ? "" : document.getText();
      }

      @Override
      public com.intellij.openapi.util.TextRange getTextRange() {
        return new com.intellij.openapi.util.TextRange(0, getText().length());
      }
    };
  }
}
