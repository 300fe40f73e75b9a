// Stand-in for the IDE platform's PsiManager: a file's PSI is a plain PsiFile over the file's text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PsiManager {
  private static final Key<PsiManager> KEY = Key.create("PsiManager");
// Stand-in for the IDE platform's PsiManager: the PSI file of a virtual file (a plain file over its text).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiManager {
  private final Project project;

  private PsiManager(Project project) {
    this.project = project;
  }

  public static synchronized PsiManager getInstance(Project project) {
    PsiManager manager = KEY.get(project);
    if (manager == null) {
      manager = new PsiManager(project);
      KEY.set(project, manager);
    }
    return manager;
  }

  public Project getProject() {
    return project;
  }

  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) {
      return null;
    }
  public static PsiManager getInstance(Project project) {
    return new PsiManager(project);
  }

  public PsiFile findFile(VirtualFile file) {
    return new PsiFile() {
      @Override
      public VirtualFile getVirtualFile() {
        return file;
      }

      @Override
      public String getText() {
        try {
          return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
          return "";
        }
      }

      @Override
      public TextRange getTextRange() {
        return new TextRange(0, getText().length());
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
