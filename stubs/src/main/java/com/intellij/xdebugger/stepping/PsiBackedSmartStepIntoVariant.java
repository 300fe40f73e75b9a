// Stand-in for the IDE debugger's PsiBackedSmartStepIntoVariant: a step-into target shown by its PSI element's name.
package com.intellij.xdebugger.stepping;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public abstract class PsiBackedSmartStepIntoVariant<T extends PsiElement> extends XSmartStepIntoVariant {
  private final T myElement;

  protected PsiBackedSmartStepIntoVariant(T element) {
    myElement = element;
  }

  public T getElement() {
    return myElement;
  }

  @Override
  public String getText() {
    return myElement instanceof PsiNamedElement ? ((PsiNamedElement)myElement).getName() : myElement.getText();
  }
}
