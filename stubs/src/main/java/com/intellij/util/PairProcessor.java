// Stand-in for the IDE platform's PairProcessor.
package com.intellij.util;

public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
