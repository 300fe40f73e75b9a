package com.intellij.javascript.trace.execution.common;

/**
 * The return statement of a call; statements run inside its expression are linked to it.
 */
public class RuntimeReturnStatement extends RuntimeStatement {
  private RuntimeStatement myInReturnStatement;

  public RuntimeReturnStatement(int id) {
    super(id);
  }

  public void setInReturnStatement(RuntimeStatement statement) {
    myInReturnStatement = statement;
  }

  public RuntimeStatement getInReturnStatement() {
    return myInReturnStatement;
  }
}
