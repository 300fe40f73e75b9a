// Stand-in for the Apache-config plug-in's ACArgument: one argument of a directive, as written.
package com.intellij.lang.apacheConfig.psi;

import com.intellij.psi.PsiElement;

public interface ACArgument extends PsiElement {
}
