// Stand-in for the JavaScript plug-in's named element PSI.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

public interface JSNamedElement extends PsiNamedElement {
}
