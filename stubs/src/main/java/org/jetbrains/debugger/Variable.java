// Stand-in for the debugger library's Variable: a named value.
package org.jetbrains.debugger;

import org.jetbrains.debugger.values.Value;

public interface Variable {
  String getName();

  Value getValue();

  void setValue(Value value);

  default ValueModifier getValueModifier() {
    return null;
  }

  default boolean isMutable() {
    return getValueModifier() != null;
  }
}
