// Stand-in for the IDE platform's SmartPointerManager: pointers that hold the element itself.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class SmartPointerManager {
  private static final SmartPointerManager INSTANCE = new SmartPointerManager();

  public static SmartPointerManager getInstance(Project project) {
    return INSTANCE;
  }

  /**
   * Holds the element itself; the platform's pointers re-find it after edits.
   */
  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return new SmartPsiElementPointer<>() {
      @Override
      public E getElement() {
        return element;
      }

      @Override
      public VirtualFile getVirtualFile() {
        PsiFile file = element.getContainingFile();
        return file == null ? null : file.getVirtualFile();
      }
    };
  }
}
