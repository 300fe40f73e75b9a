// Stand-in for the debugger library's Value.
package org.jetbrains.debugger.values;

public interface Value {
  ValueType getType();

  String getValueString();
}
