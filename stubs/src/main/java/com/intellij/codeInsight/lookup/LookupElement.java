// Stand-in for the IDE platform's LookupElement.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;

public abstract class LookupElement {
  public abstract String getLookupString();

  public PsiElement getPsiElement() {
    // Always null here; the platform derives it from getObject().
    return null;
  }

  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  public void handleInsert(InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
