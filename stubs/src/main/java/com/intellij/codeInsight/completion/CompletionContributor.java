// Stand-in for the IDE platform's CompletionContributor.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  /** Extensions with a language attribute and an implementationClass. */
  public static final ExtensionPointName<Object> EP = ExtensionPointName.create("com.intellij.completion.contributor");

  private final List<Object[]> myProviders = new ArrayList<>();

  public final void extend(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {
    myProviders.add(new Object[]{type, place, provider});
  }

  @SuppressWarnings("unchecked")
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Object[] provider : myProviders) {
      ProcessingContext context = new ProcessingContext();
      if (provider[0] == parameters.getCompletionType() && ((ElementPattern<?>)provider[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)provider[2]).addCompletionVariants(parameters, context, result);
      }
    }
  }
}
