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
    // Unlike the platform, which returns before the next provider once the result set is stopped,
    // this loop runs every provider whose type and pattern match.
    for (Object[] provider : myProviders) {
      ProcessingContext context = new ProcessingContext();
      if (provider[0] == parameters.getCompletionType() && ((ElementPattern<?>)provider[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)provider[2]).addCompletionVariants(parameters, context, result);
      }
    }
  }

  /** The registered contributors whose language attribute is the language's id (or "any"), in descriptor order. */
  public static List<CompletionContributor> forLanguage(com.intellij.lang.Language language) {
    com.intellij.ide.plugins.PluginRegistry registry = com.intellij.ide.plugins.PluginRegistry.getInstance();
    List<CompletionContributor> result = new ArrayList<>();
    for (com.intellij.ide.plugins.PluginRegistry.ExtensionDecl decl : registry.getExtensions(EP.getName())) {
      String id = decl.attributes().get("language");
      if (id == null || id.equals("any") || id.equals(language.getID())) {
        result.add((CompletionContributor)registry.getInstance(decl));
      }
    }
    return result;
  }
}
