// Stand-in for the IDE platform's LookupItem.
package com.intellij.codeInsight.lookup;

public class LookupItem<T> extends LookupElement {
  private final T myObject;
  private final String myLookupString;
  private double myPriority;

  public LookupItem(T object, String lookupString) {
    myObject = object;
    myLookupString = lookupString;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  public double getPriority() {
    return myPriority;
  }

  public void setPriority(double priority) {
    myPriority = priority;
  }
}
