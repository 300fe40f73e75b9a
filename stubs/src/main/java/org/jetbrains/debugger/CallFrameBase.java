// Stand-in for the debugger library's CallFrameBase.
package org.jetbrains.debugger;

import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.NotNullLazyValue;

import java.util.List;

public abstract class CallFrameBase implements CallFrame {
  private final String functionName;
  private final int line;
  private final int column;
  protected NotNullLazyValue<List<Scope>> scopes;

  protected CallFrameBase(String functionName, int line, int column) {
    this.functionName = functionName;
    this.line = line;
    this.column = column;
  }

  @Override
  public String getFunctionName() {
    return functionName;
  }

  @Override
  public int getLine() {
    return line;
  }

  @Override
  public int getColumn() {
    return column;
  }

  @Override
  public List<Scope> getVariableScopes() {
    return scopes.getValue();
  }

  @Override
  public AsyncResult<Variable> getReceiverVariable() {
    return new AsyncResult<Variable>().setDone(null);
  }
}
