// Stand-in for the IDE platform's LanguageConsoleBuilder: its helper with a PSI file factory and its history root.
package com.intellij.execution.console;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.PairFunction;

public class LanguageConsoleBuilder {
  public static class MyHelper extends LanguageConsoleImpl.Helper {
    private final PairFunction<? super VirtualFile, ? super Project, ? extends PsiFile> psiFileFactory;

    public MyHelper(Project project, String title, Language language, PairFunction<? super VirtualFile, ? super Project, ? extends PsiFile> psiFileFactory) {
      super(project, new LightVirtualFile(title, language, ""));
      this.psiFileFactory = psiFileFactory;
      setLanguage(language);
    }

    @Override
    public PsiFile getFile() {
      return psiFileFactory.fun(virtualFile, project);
    }
  }

  public static class MyConsoleRootType extends ConsoleRootType {
    public MyConsoleRootType(String id) {
      super(id, null);
    }
  }
}
