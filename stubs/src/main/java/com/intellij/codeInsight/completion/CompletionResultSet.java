// Stand-in for the IDE platform's CompletionResultSet.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import java.util.List;

/** Passes items whose lookup string starts with the prefix on to the consumer; knows the contributors still to run. */
public class CompletionResultSet {
  private final String myPrefix;
  private final Consumer<CompletionResult> myConsumer;
  private final List<CompletionContributor> myRemaining;
  private final CompletionSorter mySorter;

  public CompletionResultSet(String prefix, Consumer<CompletionResult> consumer, List<CompletionContributor> remaining,
                             CompletionSorter sorter) {
    myPrefix = prefix;
    myConsumer = consumer;
    myRemaining = remaining;
    mySorter = sorter;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public CompletionResultSet withRelevanceSorter(CompletionSorter sorter) {
    return new CompletionResultSet(myPrefix, myConsumer, myRemaining, sorter);
  }

  public void addElement(LookupElement element) {
    if (element.getLookupString().startsWith(myPrefix)) {
      myConsumer.consume(new CompletionResult(element, mySorter));
    }
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  /** Runs the remaining contributors now, handing their results to the consumer instead of this set's. */
  public void runRemainingContributors(CompletionParameters parameters, Consumer<CompletionResult> consumer, boolean stop) {
    for (int i = 0; i < myRemaining.size(); i++) {
      myRemaining.get(i).fillCompletionVariants(parameters, new CompletionResultSet(myPrefix, consumer,
                                                                                    myRemaining.subList(i + 1, myRemaining.size()), null));
    }
  }
}
