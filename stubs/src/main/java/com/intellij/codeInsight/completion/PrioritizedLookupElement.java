// Stand-in for the IDE platform's PrioritizedLookupElement.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.psi.PsiElement;

/** Wraps an item with a priority. */
public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElement {
  private final T myDelegate;
  private final double myPriority;

  private PrioritizedLookupElement(T delegate, double priority) {
    myDelegate = delegate;
    myPriority = priority;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    // Wraps even an item that is already prioritized; the platform unwraps such an item first, so
    // only one priority remains.
    return new PrioritizedLookupElement<>(element, priority);
  }

  public double getPriority() {
    return myPriority;
  }

  public T getDelegate() {
    return myDelegate;
  }

  @Override
  public String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public PsiElement getPsiElement() {
    return myDelegate.getPsiElement();
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    myDelegate.renderElement(presentation);
  }

  @Override
  public void handleInsert(InsertionContext context) {
    myDelegate.handleInsert(context);
  }
}
