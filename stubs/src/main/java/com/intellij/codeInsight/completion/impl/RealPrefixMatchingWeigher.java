// Stand-in for the IDE platform's RealPrefixMatchingWeigher.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

/** Orders by lookup string. */
public class RealPrefixMatchingWeigher extends LookupElementWeigher {
  public RealPrefixMatchingWeigher() {
    super("prefix");
  }

  @Override
  public Comparable weigh(LookupElement element) {
    return element.getLookupString();
  }
}
