// Stand-in for the IDE platform's PairFunction.
package com.intellij.util;

@FunctionalInterface
public interface PairFunction<Arg1, Arg2, Result> {
  Result fun(Arg1 t, Arg2 v);
}
