// Stand-in for the debugger library's AsyncPromise: a promise completed by setResult or setError.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> future;

  public AsyncPromise() {
    this(new CompletableFuture<>());
  }

  private AsyncPromise(CompletableFuture<T> future) {
    this.future = future;
  }

  public void setResult(T result) {
    future.complete(result);
  }

  public boolean setError(Throwable error) {
    return future.completeExceptionally(error);
  }

  @Override
  public <R> Promise<R> then(Function<? super T, ? extends R> done) {
    return new AsyncPromise<R>(future.thenApply(done));
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    future.exceptionally(e -> {
      handler.accept(e instanceof CompletionException && e.getCause() != null ? e.getCause() : e);
      return null;
    });
    return this;
  }

  @Override
  public T blockingGet(int timeout, TimeUnit unit) throws TimeoutException, ExecutionException {
    try {
      return future.get(timeout, unit);
    }
    catch (InterruptedException e) {
      throw new ExecutionException(e);
    }
  }
}
