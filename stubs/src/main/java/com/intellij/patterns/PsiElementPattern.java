// Stand-in for the IDE platform's PsiElementPattern.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  protected final Predicate<Object> myCondition;

  protected PsiElementPattern(Predicate<Object> condition) {
    myCondition = condition;
  }

  /**
   * The processing context is not used here; the platform's patterns can store matched values in
   * it.
   */
  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    return myCondition.test(o);
  }

  /** The leaf before the element (skipping white space) has one of the texts. */
  public Self afterLeaf(String... texts) {
    List<String> list = Arrays.asList(texts);
    return create(myCondition.and(o -> {
      PsiElement leaf = prevLeaf((PsiElement)o);
      while (leaf != null && leaf.getText().trim().isEmpty()) leaf = prevLeaf(leaf);
      return leaf != null && list.contains(leaf.getText());
    }));
  }

  protected abstract Self create(Predicate<Object> condition);

  static PsiElement prevLeaf(PsiElement element) {
    PsiElement current = element;
    while (current != null) {
      PsiElement prev = current.getPrevSibling();
      if (prev != null) {
        while (prev.getLastChild() != null) prev = prev.getLastChild();
        return prev;
      }
      current = current.getParent();
    }
    return null;
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(Predicate<Object> condition) {
      super(condition);
    }

    @Override
    protected Capture<T> create(Predicate<Object> condition) {
      return new Capture<>(condition);
    }
  }
}
