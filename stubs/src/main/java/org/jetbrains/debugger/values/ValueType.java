// Stand-in for the debugger library's ValueType; the order is the index the debuggee-side helpers send.
package org.jetbrains.debugger.values;

public enum ValueType {
  OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NODE, UNDEFINED, NULL;

  public static ValueType fromIndex(int index) {
    return values()[index];
  }
}
