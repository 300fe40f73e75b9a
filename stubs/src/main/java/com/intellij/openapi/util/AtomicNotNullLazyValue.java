// Stand-in for the IDE platform's AtomicNotNullLazyValue: computed once, on first request, under a lock.
package com.intellij.openapi.util;

public abstract class AtomicNotNullLazyValue<T> {
  private volatile T value;

  protected abstract T compute();

  public T getValue() {
    T result = value;
    if (result == null) {
      synchronized (this) {
        result = value;
        if (result == null) {
          value = result = compute();
        }
      }
    }
    return result;
  }
}
