// Stand-in for the IDE Java debugger's EvaluationContextImpl: a suspend context and a frame.
package com.intellij.debugger.engine.evaluation;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.SuspendContextImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;

public class EvaluationContextImpl implements EvaluationContext {
  private final SuspendContextImpl suspendContext;
  /**
   * Stored only: the stub lacks the IDE's getFrameProxy to read it back.
   */
  private final StackFrameProxyImpl frame;

  public EvaluationContextImpl(SuspendContextImpl suspendContext, StackFrameProxyImpl frame) {
    this.suspendContext = suspendContext;
    this.frame = frame;
  }

  @Override
  public SuspendContextImpl getSuspendContext() {
    return suspendContext;
  }

  @Override
  public DebugProcessImpl getDebugProcess() {
    return suspendContext.getDebugProcess();
  }
}
