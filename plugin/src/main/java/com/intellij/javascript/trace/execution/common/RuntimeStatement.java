package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.code.StaticCodeElement;

/**
 * A statement that ran in a function call. Only its id is known until the fragment holding it is loaded.
 */
public class RuntimeStatement {
  private final int myId;
  private StaticCodeElement myCodeElement;

  public RuntimeStatement(int id) {
    myId = id;
  }

  public Integer getId() {
    return myId;
  }

  public boolean isLoaded() {
    return myCodeElement != null;
  }

  public void update(StaticCodeElement element) {
    myCodeElement = element;
  }

  public StaticCodeElement getCodeElement() {
    return myCodeElement;
  }
}
