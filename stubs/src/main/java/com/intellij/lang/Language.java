// Stand-in for the IDE platform's Language: an id and an optional base language.
package com.intellij.lang;

public class Language {
  public static final Language ANY = new Language("");
  private final String id;
  private final Language baseLanguage;

  protected Language(String id) {
    this(null, id);
  }

  /**
   * Ids are not checked here; the platform refuses a second language with the same id.
   */
  protected Language(Language baseLanguage, String id) {
    this.baseLanguage = baseLanguage;
    this.id = id;
  }

  public String getID() {
    return id;
  }

  public String getDisplayName() {
    return id;
  }

  public Language getBaseLanguage() {
    return baseLanguage;
  }

  public boolean isKindOf(Language another) {
    for (Language language = this; language != null; language = language.baseLanguage) {
      if (language == another) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "Language: " + id;
  }
}
