/*
 * Subclasses put their work in doAction and complete the result or promise themselves when it
 * succeeds. action wraps doAction so that any Throwable, Errors included, rejects whichever of the
 * two the constructor was given. Each constructor sets exactly one of them and leaves the other
 * null.
 */
package com.jetbrains.debugger.jdi;

import com.intellij.debugger.engine.events.DebuggerCommandImpl;
import com.intellij.openapi.util.AsyncResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;

/**
 * A debugger command that completes an asynchronous result: whatever doAction throws rejects it.
 */
public abstract class AsyncResultCommand<T> extends DebuggerCommandImpl {
  protected final AsyncResult<T> result;
  private final AsyncPromise<T> promise;

  protected AsyncResultCommand(@NotNull AsyncResult<T> result) {
    this.result = result;
    this.promise = null;
  }

  protected AsyncResultCommand(@NotNull AsyncPromise<T> promise) {
    this.result = null;
    this.promise = promise;
  }

  protected abstract void doAction() throws Exception;

  @Override
  protected final void action() {
    try {
      doAction();
    }
    catch (Throwable e) {
      if (result != null) {
        // An AsyncResult can only be rejected with text, so only the exception's string form
        // reaches it; a promise gets the Throwable itself.
        result.reject(String.valueOf(e));
      }
      else {
        promise.setError(e);
      }
    }
  }
}
