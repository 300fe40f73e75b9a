// Stand-in for the debugger library's Variable.
package org.jetbrains.debugger;

import org.jetbrains.debugger.values.Value;

public interface Variable {
  String getName();

  Value getValue();
}
