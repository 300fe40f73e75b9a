// Stand-in for the debugger library's AsyncPromise: a promise completed by setResult/setError.
package org.jetbrains.concurrency;

import com.intellij.util.Function;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> future = new CompletableFuture<>();

  @Override
  public State getState() {
    if (!future.isDone()) return State.PENDING;
    return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  public boolean setResult(T result) {
    return future.complete(result);
  }

  public boolean setError(Throwable error) {
    return future.completeExceptionally(error);
  }

  public boolean setError(String message) {
    return setError(new RuntimeException(message));
  }

  public boolean cancel() {
    return setError(new CancellationException());
  }

  private static Throwable unwrap(Throwable t) {
    return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t;
  }

  @Override
  public <S> Promise<S> then(Function<? super T, ? extends S> done) {
    AsyncPromise<S> result = new AsyncPromise<>();
    future.whenComplete((value, error) -> {
      if (error != null) {
        result.setError(unwrap(error));
        return;
      }
      try {
        result.setResult(done.fun(value));
      }
      catch (Throwable t) {
        result.setError(t);
      }
    });
    return result;
  }

  @Override
  public <S> Promise<S> thenAsync(Function<? super T, Promise<S>> done) {
    AsyncPromise<S> result = new AsyncPromise<>();
    future.whenComplete((value, error) -> {
      if (error != null) {
        result.setError(unwrap(error));
        return;
      }
      try {
        done.fun(value).processed(result);
      }
      catch (Throwable t) {
        result.setError(t);
      }
    });
    return result;
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    future.whenComplete((value, error) -> {
      if (error != null) handler.accept(unwrap(error));
    });
    return this;
  }

  @Override
  public Promise<T> onProcessed(Consumer<? super T> handler) {
    future.whenComplete((value, error) -> handler.accept(value));
    return this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Promise<T> processed(Promise<? super T> child) {
    future.whenComplete((value, error) -> {
      AsyncPromise<Object> c = (AsyncPromise<Object>)child;
      if (error != null) c.setError(unwrap(error));
      else c.setResult(value);
    });
    return this;
  }

  @Override
  public T blockingGet(int timeout) {
    try {
      return future.get(timeout, TimeUnit.MILLISECONDS);
    }
    catch (TimeoutException e) {
      // A timeout gives null here, where the library's blockingGet lets the TimeoutException out.
      return null;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
    catch (ExecutionException e) {
      Throwable cause = e.getCause();
      throw cause instanceof RuntimeException ? (RuntimeException)cause : new RuntimeException(cause);
    }
  }
}
