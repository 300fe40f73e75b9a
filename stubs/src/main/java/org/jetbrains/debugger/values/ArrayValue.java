// Stand-in for the debugger library's ArrayValue.
package org.jetbrains.debugger.values;

public interface ArrayValue extends ObjectValue {
  int getLength();
}
