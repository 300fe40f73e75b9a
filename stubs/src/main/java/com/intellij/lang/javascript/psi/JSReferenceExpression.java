// Stand-in for the JavaScript plug-in's reference expression PSI.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSReferenceExpression extends JSExpression {
  PsiElement resolve();
}
