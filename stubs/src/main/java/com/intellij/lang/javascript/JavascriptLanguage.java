// Stand-in for the JavaScript plug-in's language.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public final class JavascriptLanguage extends Language {
  public static final JavascriptLanguage INSTANCE = new JavascriptLanguage();

  private JavascriptLanguage() {
    super("JavaScript");
  }
}
