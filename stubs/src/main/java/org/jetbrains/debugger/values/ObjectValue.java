// Stand-in for the debugger library's ObjectValue: a value with properties.
package org.jetbrains.debugger.values;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Variable;

import java.util.List;

public interface ObjectValue extends Value {
  String getClassName();

  Promise<List<Variable>> getProperties();

  default boolean hasProperties() {
    return true;
  }
}
