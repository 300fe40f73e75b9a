// Stand-in for the IDE Java debugger's StackFrameProxyImpl: one frame of a paused thread, fetched anew for each
// read because JDI invalidates frames whenever the thread runs (for instance during a method invocation).
package com.intellij.debugger.jdi;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.List;

public class StackFrameProxyImpl {
  private final ThreadReferenceProxyImpl thread;
  private final int index;

  public StackFrameProxyImpl(ThreadReferenceProxyImpl thread, int index) {
    this.thread = thread;
    this.index = index;
  }

  public ThreadReferenceProxyImpl threadProxy() {
    return thread;
  }

  /**
   * Fetches the frame anew on every call and wraps a not-suspended thread in
   * IllegalStateException, whereas the IDE's proxy caches the frame and throws EvaluateException.
   */
  public StackFrame getStackFrame() {
    try {
      return thread.getThreadReference().frame(index);
    }
    catch (IncompatibleThreadStateException e) {
      throw new IllegalStateException(e);
    }
  }

  public Location location() {
    return getStackFrame().location();
  }

  public List<LocalVariableProxyImpl> visibleVariables() throws AbsentInformationException {
    List<LocalVariableProxyImpl> result = new ArrayList<>();
    for (LocalVariable variable : getStackFrame().visibleVariables()) {
      result.add(new LocalVariableProxyImpl(variable));
    }
    return result;
  }

  public LocalVariableProxyImpl visibleVariableByName(String name) throws AbsentInformationException {
    LocalVariable variable = getStackFrame().visibleVariableByName(name);
    return variable == null ? null : new LocalVariableProxyImpl(variable);
  }

  public Value visibleValueByName(String name) throws AbsentInformationException {
    LocalVariableProxyImpl variable = visibleVariableByName(name);
    return variable == null ? null : getValue(variable);
  }

  public Value getValue(LocalVariableProxyImpl variable) {
    return getStackFrame().getValue(variable.getVariable());
  }
}
