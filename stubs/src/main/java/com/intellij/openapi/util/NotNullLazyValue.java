// Stand-in for the IDE platform's NotNullLazyValue: computed on first use.
package com.intellij.openapi.util;

import kotlin.Lazy;

public abstract class NotNullLazyValue<T> implements Lazy<T> {
  private T value;

  protected abstract T compute();

  @Override
  public synchronized T getValue() {
    if (value == null) {
      value = compute();
    }
    return value;
  }

  @Override
  public synchronized boolean isInitialized() {
    return value != null;
  }
}
