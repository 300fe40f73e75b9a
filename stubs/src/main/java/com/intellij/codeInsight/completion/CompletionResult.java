// Stand-in for the IDE platform's CompletionResult.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

/**
 * Carries only the item and its sorter, unlike the platform's result, which also holds a prefix
 * matcher.
 */
public class CompletionResult {
  private final LookupElement myElement;
  private final CompletionSorter mySorter;

  public CompletionResult(LookupElement element, CompletionSorter sorter) {
    myElement = element;
    mySorter = sorter;
  }

  public LookupElement getLookupElement() {
    return myElement;
  }

  public CompletionSorter getSorter() {
    return mySorter;
  }
}
