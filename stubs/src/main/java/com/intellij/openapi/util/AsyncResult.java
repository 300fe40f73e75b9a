// Stand-in for the IDE platform's AsyncResult: an ActionCallback that carries a result.
package com.intellij.openapi.util;

import com.intellij.util.Consumer;

public class AsyncResult<T> extends ActionCallback {
  protected T myResult;

  public AsyncResult<T> setDone(T result) {
    synchronized (this) {
      myResult = result;
    }
    setDone();
    return this;
  }

  public synchronized T getResult() {
    return myResult;
  }

  public AsyncResult<T> doWhenDone(Consumer<? super T> consumer) {
    doWhenDone(() -> consumer.consume(getResult()));
    return this;
  }

  public static <R> AsyncResult<R> rejected() {
    AsyncResult<R> result = new AsyncResult<>();
    result.setRejected();
    return result;
  }

  public static class Done<T> extends AsyncResult<T> {
    public Done(T value) {
      setDone(value);
    }
  }
}
