// Stand-in for the IDE Java debugger's EvaluationContext.
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.SuspendContextImpl;

public interface EvaluationContext {
  SuspendContextImpl getSuspendContext();

  DebugProcessImpl getDebugProcess();
}
