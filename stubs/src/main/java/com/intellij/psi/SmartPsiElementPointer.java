// Stand-in for the IDE platform's SmartPsiElementPointer: a PSI element kept across changes.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  VirtualFile getVirtualFile();
}
