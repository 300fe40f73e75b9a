// Stand-in for the IDE platform's AsyncValueLoader: loads a value once and hands every caller the same result;
// a rejected load is tried again by the next caller.
package com.intellij.openapi.util;

public abstract class AsyncValueLoader<T> {
  private AsyncResult<T> result;

  protected abstract void load(AsyncResult<T> result) throws Exception;

  public AsyncResult<T> get() {
    AsyncResult<T> current;
    synchronized (this) {
      if (result != null && !result.isRejected()) {
        return result;
      }
      current = result = new AsyncResult<>();
    }
    try {
      load(current);
    }
    catch (Exception e) {
      current.reject(e.getMessage());
    }
    return current;
  }
}
