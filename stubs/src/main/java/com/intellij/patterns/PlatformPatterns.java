// Stand-in for the IDE platform's PlatformPatterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(o -> o instanceof PsiElement);
  }
}
