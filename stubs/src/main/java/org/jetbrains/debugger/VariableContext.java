// Stand-in for the debugger library's VariableContext: where a variable view evaluates and filters.
package org.jetbrains.debugger;

import org.jetbrains.concurrency.Promise;

public interface VariableContext {
  EvaluateContext getEvaluateContext();

  default String getName() {
    return null;
  }

  default VariableContext getParent() {
    return null;
  }

  boolean watchableAsEvaluationExpression();

  DebuggerViewSupport getViewSupport();

  default Promise<MemberFilter> getMemberFilter() {
    return getViewSupport().getMemberFilter(this);
  }

  default Scope getScope() {
    return null;
  }

  Vm getVm();
}
