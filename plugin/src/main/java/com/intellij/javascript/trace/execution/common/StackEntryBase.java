package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.code.StaticCodeElement;

/**
 * One entry of an event's stack: a code element that ran, with the value it gave if any.
 */
public class StackEntryBase {
  private final StaticCodeElement myCodeElement;
  private final String myValue;

  public StackEntryBase(StaticCodeElement codeElement, String value) {
    myCodeElement = codeElement;
    myValue = value;
  }

  public StaticCodeElement getStaticCodeElement() {
    return myCodeElement;
  }

  public String getValue() {
    return myValue;
  }
}
