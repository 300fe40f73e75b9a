// Stand-in for the IDE platform's InjectedLanguageUtil.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class InjectedLanguageUtil {
  private InjectedLanguageUtil() {
  }

  /** The injected file's text (no escaping here). */
  public static String getUnescapedText(PsiFile file, PsiElement startElement, PsiElement endElement) {
    return file.getText();
  }
}
