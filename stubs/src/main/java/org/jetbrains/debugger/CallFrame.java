// Stand-in for the debugger library's CallFrame.
package org.jetbrains.debugger;

import com.intellij.openapi.util.AsyncResult;

import java.util.List;

public interface CallFrame {
  String getFunctionName();

  int getLine();

  int getColumn();

  List<Scope> getVariableScopes();

  AsyncResult<Variable> getReceiverVariable();

  EvaluateContext getEvaluateContext();
}
