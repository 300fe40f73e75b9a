// Stand-in for the IDE platform's DispreferLiveTemplates.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

/** No live templates exist here: every item weighs the same. */
public class DispreferLiveTemplates extends LookupElementWeigher {
  public DispreferLiveTemplates() {
    super("templates");
  }

  @Override
  public Comparable weigh(LookupElement element) {
    return 0;
  }
}
