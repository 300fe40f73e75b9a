// Stand-in for the debugger library's Value: one script value.
package org.jetbrains.debugger.values;

public interface Value {
  ValueType getType();

  /** The value as text: the primitive itself, or the object's description. */
  String getValueString();
}
