// Stand-in for the JavaScript plug-in's function PSI.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSFunction extends PsiElement {
  String getName();
}
