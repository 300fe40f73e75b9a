// Stand-in for the IDE platform's NotNullProducer.
package com.intellij.util;

public interface NotNullProducer<T> {
  T produce();
}
