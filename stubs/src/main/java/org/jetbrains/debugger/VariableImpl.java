// Stand-in for the debugger library's VariableImpl.
package org.jetbrains.debugger;

import org.jetbrains.debugger.values.Value;

public class VariableImpl implements Variable {
  private final String name;
  private final ValueModifier valueModifier;
  private volatile Value value;

  public VariableImpl(String name, Value value, ValueModifier valueModifier) {
    this.name = name;
    this.value = value;
    this.valueModifier = valueModifier;
  }

  public VariableImpl(String name, Value value) {
    this(name, value, null);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Value getValue() {
    return value;
  }

  @Override
  public void setValue(Value value) {
    this.value = value;
  }

  @Override
  public ValueModifier getValueModifier() {
    return valueModifier;
  }

  @Override
  public String toString() {
    return name + " = " + value;
  }
}
