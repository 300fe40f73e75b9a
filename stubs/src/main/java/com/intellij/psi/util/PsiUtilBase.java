// Stand-in for the IDE platform's PsiUtilBase.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.VirtualFile;

public final class PsiUtilBase {
  /**
   * Only files are handled here; the platform also returns directories' virtual files.
   */
  public static VirtualFile asVirtualFile(PsiElement element) {
    return element instanceof PsiFile ? ((PsiFile)element).getVirtualFile() : null;
  }
}
