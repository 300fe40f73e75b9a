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

  /** The language of a light file made with one, else of the file type. */
  @Override
  default com.intellij.lang.Language getLanguage() {
    VirtualFile file = getVirtualFile();
    if (file instanceof com.intellij.testFramework.LightVirtualFile && ((com.intellij.testFramework.LightVirtualFile)file).getLanguage() != null) {
      return ((com.intellij.testFramework.LightVirtualFile)file).getLanguage();
    }
    FileType type = getFileType();
    return type instanceof com.intellij.openapi.fileTypes.LanguageFileType ? ((com.intellij.openapi.fileTypes.LanguageFileType)type).getLanguage()
                                                                          : com.intellij.lang.Language.ANY;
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
