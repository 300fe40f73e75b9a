// Stand-in for the IDE Java debugger's LocalVariableProxyImpl.
package com.intellij.debugger.jdi;

import com.sun.jdi.LocalVariable;

public class LocalVariableProxyImpl {
  private final LocalVariable variable;

  public LocalVariableProxyImpl(LocalVariable variable) {
    this.variable = variable;
  }

  public String name() {
    return variable.name();
  }

  public LocalVariable getVariable() {
    return variable;
  }
}
