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
    CompletionResultSet parent = this;
    return new CompletionResultSet(myPrefix, myConsumer, myRemaining, sorter) {
      @Override
      public void runRemainingContributors(CompletionParameters parameters, Consumer<CompletionResult> consumer, boolean stop) {
        parent.runRemainingContributors(parameters, consumer, stop);
      }
    };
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
    myStopped |= stop;
    for (int i = 0; i < myRemaining.size(); i++) {
      myRemaining.get(i).fillCompletionVariants(parameters, new CompletionResultSet(myPrefix, consumer,
                                                                                    myRemaining.subList(i + 1, myRemaining.size()), null));
    }
  }

  private boolean myStopped;

  public boolean isStopped() {
    return myStopped;
  }

  /** Runs the contributors of the position's language in turn, until one runs the remaining ones itself. */
  public static void performCompletion(CompletionParameters parameters, String prefix, Consumer<CompletionResult> consumer) {
    List<CompletionContributor> contributors = CompletionContributor.forLanguage(parameters.getPosition().getLanguage());
    for (int i = 0; i < contributors.size(); i++) {
      CompletionResultSet result = new CompletionResultSet(prefix, consumer, contributors.subList(i + 1, contributors.size()), null);
      contributors.get(i).fillCompletionVariants(parameters, result);
      if (result.myStopped) break;
    }
  }
}
