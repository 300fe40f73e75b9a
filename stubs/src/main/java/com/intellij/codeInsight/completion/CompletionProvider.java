// Stand-in for the IDE platform's CompletionProvider.
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;

public abstract class CompletionProvider<V extends CompletionParameters> {
  protected abstract void addCompletions(V parameters, ProcessingContext context, CompletionResultSet result);

  final void addCompletionVariants(V parameters, ProcessingContext context, CompletionResultSet result) {
    addCompletions(parameters, context, result);
  }
}
