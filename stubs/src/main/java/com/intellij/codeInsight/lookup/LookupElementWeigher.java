// Stand-in for the IDE platform's LookupElementWeigher.
package com.intellij.codeInsight.lookup;

public abstract class LookupElementWeigher {
  private final String myId;

  protected LookupElementWeigher(String id) {
    myId = id;
  }

  public abstract Comparable weigh(LookupElement element);

  @Override
  public String toString() {
    return myId;
  }
}
