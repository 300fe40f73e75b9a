// Stand-in for the JavaScript plug-in's JSON language.
package com.intellij.lang.javascript.json;

import com.intellij.lang.Language;

public class JSONLanguageDialect extends Language {
  public static final JSONLanguageDialect JSON = new JSONLanguageDialect();

  private JSONLanguageDialect() {
    super("JSON");
  }
}
