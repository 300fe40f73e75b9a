// Stand-in for the IDE platform's CompletionSorter.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Weighers applied in order; lower weights sort first. */
public class CompletionSorter implements Comparator<LookupElement> {
  /**
   * Sorters are extended only by weigh, which appends at the end; the platform's sorter also
   * offers weighBefore and weighAfter.
   */
  private final List<LookupElementWeigher> myWeighers;

  private CompletionSorter(List<LookupElementWeigher> weighers) {
    myWeighers = weighers;
  }

  public static CompletionSorter emptySorter() {
    return new CompletionSorter(new ArrayList<>());
  }

  public CompletionSorter weigh(LookupElementWeigher weigher) {
    List<LookupElementWeigher> weighers = new ArrayList<>(myWeighers);
    weighers.add(weigher);
    return new CompletionSorter(weighers);
  }

  @Override
  @SuppressWarnings("unchecked")
  public int compare(LookupElement o1, LookupElement o2) {
    for (LookupElementWeigher weigher : myWeighers) {
      Comparable w1 = weigher.weigh(o1);
      Comparable w2 = weigher.weigh(o2);
      int result = w1 == null || w2 == null ? 0 : w1.compareTo(w2);
      if (result != 0) return result;
    }
    return 0;
  }
}
