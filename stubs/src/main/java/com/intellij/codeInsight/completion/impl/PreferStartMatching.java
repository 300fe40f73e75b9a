// Stand-in for the IDE platform's PreferStartMatching.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

public class PreferStartMatching extends LookupElementWeigher {
  public PreferStartMatching() {
    super("middleMatching");
  }

  @Override
  public Comparable weigh(LookupElement element) {
    // Every item weighs 0 here; the platform ranks items matched from their start first.
    return 0;
  }
}
