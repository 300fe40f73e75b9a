// Stand-in for the IDE platform's PsiTreeUtil.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public final class PsiTreeUtil {
  /** The last leaf before the element in the tree, or null at the start. */
  public static PsiElement prevLeaf(PsiElement element) {
    for (PsiElement current = element; current != null; current = current.getParent()) {
      PsiElement prev = current.getPrevSibling();
      if (prev != null) {
        while (prev.getLastChild() != null) prev = prev.getLastChild();
        return prev;
      }
    }
    return null;
  }

  /** The nearest ancestor (not the element itself) of the class, or null. */
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    for (PsiElement parent = element == null ? null : element.getParent(); parent != null; parent = parent.getParent()) {
      if (aClass.isInstance(parent)) return aClass.cast(parent);
    }
    return null;
  }
}
