// Stand-in for the IDE platform's LanguageConsoleImpl: here only its Helper, the console's file and title.
package com.intellij.execution.console;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class LanguageConsoleImpl {
  public static class Helper {
    public final Project project;
    public final VirtualFile virtualFile;
    private String title;
    private Language language;

    public Helper(Project project, VirtualFile virtualFile) {
      this.project = project;
      this.virtualFile = virtualFile;
      this.title = virtualFile.getName();
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public Language getLanguage() {
      return language;
    }

    public void setLanguage(Language language) {
      this.language = language;
    }

    public PsiFile getFile() {
      return PsiManager.getInstance(project).findFile(virtualFile);
    }

    public PsiFile getFileSafe() {
      return getFile();
    }

    /**
     * This does nothing here, while the platform configures the console editor in it.
     */
    public void setupEditor(EditorEx editor) {
    }
  }
}
