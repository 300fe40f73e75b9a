// Stand-in for the debugger library's ValueType: the kinds of script values.
package org.jetbrains.debugger.values;

public enum ValueType {
  OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NODE, UNDEFINED, NULL, SYMBOL, BIGINT;

  private static final ValueType[] VALUE_TYPES = values();

  public static ValueType fromIndex(int index) {
    return VALUE_TYPES[index];
  }

  public boolean isObjectType() {
    return this == OBJECT || this == ARRAY || this == FUNCTION || this == NODE;
  }
}
