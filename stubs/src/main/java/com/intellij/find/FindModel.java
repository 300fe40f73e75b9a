// Stand-in for the IDE platform's FindModel: what to search for and how, with observers of changes.
package com.intellij.find;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Every setter and copyFrom notify all observers even when nothing changed, while the platform's
 * setters notify only on a real change.
 */
public class FindModel {
  public interface FindModelObserver {
    void findModelChanged(FindModel findModel);
  }

  private final List<FindModelObserver> observers = new CopyOnWriteArrayList<>();
  private String stringToFind = "";
  private boolean caseSensitive;
  private boolean regularExpressions;
  private boolean multiline;

  public void addObserver(FindModelObserver observer) {
    observers.add(observer);
  }

  private void changed() {
    observers.forEach(o -> o.findModelChanged(this));
  }

  public void copyFrom(FindModel model) {
    stringToFind = model.stringToFind;
    caseSensitive = model.caseSensitive;
    regularExpressions = model.regularExpressions;
    multiline = model.multiline;
    changed();
  }

  public String getStringToFind() {
    return stringToFind;
  }

  public void setStringToFind(String stringToFind) {
    this.stringToFind = stringToFind;
    changed();
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
    changed();
  }

  public boolean isRegularExpressions() {
    return regularExpressions;
  }

  public void setRegularExpressions(boolean regularExpressions) {
    this.regularExpressions = regularExpressions;
    changed();
  }

  public boolean isMultiline() {
    return multiline;
  }

  public void setMultiline(boolean multiline) {
    this.multiline = multiline;
    changed();
  }

  /** The pattern of the text to find, or null when it does not compile. */
  public Pattern compileRegExp() {
    try {
      return Pattern.compile(stringToFind, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
    }
    catch (PatternSyntaxException e) {
      return null;
    }
  }
}
