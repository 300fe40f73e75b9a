// Stand-in for the IDE platform's PsiFile.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  VirtualFile getVirtualFile();

  default String getName() {
    VirtualFile file = getVirtualFile();
    return file == null ? "" : file.getName();
  }

  default FileType getFileType() {
    VirtualFile file = getVirtualFile();
    return file == null ? null : file.getFileType();
  }

  @Override
  default PsiFile getContainingFile() {
    return this;
  }

  @Override
  default PsiElement getParent() {
    return null;
  }

  /** The leaf element at the offset; the stand-in PSI has no tree, so none. */
  default PsiElement findElementAt(int offset) {
    return null;
  }
}
