// Stand-in for the debugger library's Scope.
package org.jetbrains.debugger;

public interface Scope {
  enum Type {
    GLOBAL, LOCAL
  }

  Type getType();

  VariablesHost<?> getVariablesHost();
}
