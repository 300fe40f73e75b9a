// Stand-in for the IDE platform's PsiElementVisitor.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public void visitElement(PsiElement element) {
    if (element instanceof PsiFile file) {
      visitFile(file);
    }
  }

  public void visitFile(PsiFile file) {
  }
}
