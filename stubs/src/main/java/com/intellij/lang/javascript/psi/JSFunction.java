// Stand-in for the JavaScript plug-in's function PSI.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSFunction extends JSNamedElement {
  String getName();

  default PsiElement[] getParameterVariables() {
    return PsiElement.EMPTY_ARRAY;
  }

  default PsiElement getBlock() {
    return null;
  }
}
