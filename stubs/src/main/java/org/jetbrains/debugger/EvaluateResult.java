// Stand-in for the debugger library's EvaluateResult.
package org.jetbrains.debugger;

import org.jetbrains.debugger.values.Value;

public class EvaluateResult {
  private final Value value;

  public EvaluateResult(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }
}
