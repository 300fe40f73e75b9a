// Stand-in for the debugger library's Promise: a result that arrives later, with callbacks.
package org.jetbrains.concurrency;

import com.intellij.util.Function;

import java.util.function.Consumer;

public interface Promise<T> {
  enum State {PENDING, SUCCEEDED, REJECTED}

  State getState();

  default boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  default boolean isRejected() {
    return getState() == State.REJECTED;
  }

  <S> Promise<S> then(Function<? super T, ? extends S> done);

  <S> Promise<S> thenAsync(Function<? super T, Promise<S>> done);

  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /** Runs the handler once the promise is done either way (with null on error). */
  Promise<T> onProcessed(Consumer<? super T> handler);

  /** Passes this promise's outcome on to the child. */
  Promise<T> processed(Promise<? super T> child);

  /** Waits at most timeout milliseconds; a rejected promise throws its error, a pending one returns null. */
  T blockingGet(int timeout);
}
