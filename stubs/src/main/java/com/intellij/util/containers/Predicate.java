// Stand-in for the IDE platform's Predicate.
package com.intellij.util.containers;

public interface Predicate<T> {
  boolean apply(T t);
}
