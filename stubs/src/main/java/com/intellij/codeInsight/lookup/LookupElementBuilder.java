// Stand-in for the IDE platform's LookupElementBuilder.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** An immutable lookup item: each with* gives a changed copy. */
public final class LookupElementBuilder extends LookupElement implements Cloneable {
  /**
   * Carries only lookup string, element, boldness, tail and type text, icon and insert handler;
   * the platform's builder also has presentable text, extra lookup strings and strikeout.
   */
  private final String myLookupString;
  private final PsiElement myPsiElement;
  private boolean myBold;
  private String myTailText;
  private String myTypeText;
  private Icon myIcon;
  private InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(PsiElement psiElement, String lookupString) {
    myPsiElement = psiElement;
    myLookupString = lookupString;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(null, lookupString);
  }

  public static LookupElementBuilder create(PsiElement element, String lookupString) {
    return new LookupElementBuilder(element, lookupString);
  }

  private LookupElementBuilder copy() {
    try {
      return (LookupElementBuilder)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public LookupElementBuilder withBoldness(boolean bold) {
    LookupElementBuilder copy = copy();
    copy.myBold = bold;
    return copy;
  }

  public LookupElementBuilder withTailText(String tailText) {
    LookupElementBuilder copy = copy();
    copy.myTailText = tailText;
    return copy;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    LookupElementBuilder copy = copy();
    copy.myTypeText = typeText;
    return copy;
  }

  public LookupElementBuilder withIcon(Icon icon) {
    LookupElementBuilder copy = copy();
    copy.myIcon = icon;
    return copy;
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElement> insertHandler) {
    LookupElementBuilder copy = copy();
    copy.myInsertHandler = (InsertHandler<LookupElement>)insertHandler;
    return copy;
  }

  public InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public PsiElement getPsiElement() {
    return myPsiElement;
  }

  /**
   * Item text is always the lookup string here; the platform's builder shows its presentable text
   * when one is set.
   */
  @Override
  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(myLookupString);
    presentation.setItemTextBold(myBold);
    presentation.setTailText(myTailText);
    presentation.setTypeText(myTypeText);
    presentation.setIcon(myIcon);
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}
