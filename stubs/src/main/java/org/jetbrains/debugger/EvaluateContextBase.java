// Stand-in for the debugger library's EvaluateContextBase.
package org.jetbrains.debugger;

import org.jetbrains.debugger.values.ValueManager;

public abstract class EvaluateContextBase<VM extends ValueManager> implements EvaluateContext {
  private final VM valueManager;

  protected EvaluateContextBase(VM valueManager) {
    this.valueManager = valueManager;
  }

  public VM getValueManager() {
    return valueManager;
  }
}
