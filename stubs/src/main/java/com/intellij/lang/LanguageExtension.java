// Stand-in for the IDE platform's LanguageExtension: extensions keyed by their "language" attribute,
// looked up for a language or, failing that, its base languages.
package com.intellij.lang;

import com.intellij.ide.plugins.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class LanguageExtension<T> {
  private final String name;

  public LanguageExtension(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public T forLanguage(Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? null : all.get(0);
  }

  @SuppressWarnings("unchecked")
  public List<T> allForLanguage(Language language) {
    PluginRegistry registry = PluginRegistry.getInstance();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      List<T> result = new ArrayList<>();
      for (PluginRegistry.ExtensionDecl decl : registry.getExtensions(name)) {
        if (l.getID().equals(decl.attributes().get("language"))) {
          result.add((T)registry.getInstance(decl));
        }
      }
      if (!result.isEmpty()) {
        return result;
      }
    }
    return List.of();
  }
}
