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
      }
    };
  }
}
