// Stand-in for the debugger library's Promise: a result that arrives later.
package org.jetbrains.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
  <R> Promise<R> then(Function<? super T, ? extends R> done);

  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  T blockingGet(int timeout, TimeUnit unit) throws TimeoutException, ExecutionException;
}
