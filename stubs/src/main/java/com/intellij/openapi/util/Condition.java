// Stand-in for the IDE platform's Condition.
package com.intellij.openapi.util;

public interface Condition<T> {
  boolean value(T t);
}
