// Stand-in for the IDE platform's ActionCallback: done or rejected once, runs the callbacks waiting for it.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a Disposable here, unlike the platform's ActionCallback, which implements it.
 */
public class ActionCallback {
  private final List<Runnable> whenDone = new ArrayList<>();
  private final List<Runnable> whenRejected = new ArrayList<>();
  private boolean done;
  private boolean rejected;
  private String error;

  public ActionCallback setDone() {
    List<Runnable> callbacks;
    synchronized (this) {
      if (done || rejected) {
        return this;
      }
      done = true;
      callbacks = new ArrayList<>(whenDone);
    }
    callbacks.forEach(Runnable::run);
    return this;
  }

  public void reject(String error) {
    List<Runnable> callbacks;
    synchronized (this) {
      if (done || rejected) {
        return;
      }
      rejected = true;
      this.error = error;
      callbacks = new ArrayList<>(whenRejected);
    }
    callbacks.forEach(Runnable::run);
  }

  public ActionCallback setRejected() {
    reject(null);
    return this;
  }

  public synchronized boolean isDone() {
    return done;
  }

  public synchronized boolean isProcessed() {
    return done || rejected;
  }

  public synchronized boolean isRejected() {
    return rejected;
  }

  public synchronized String getError() {
    return error;
  }

  public ActionCallback doWhenDone(Runnable runnable) {
    synchronized (this) {
      if (!done) {
        whenDone.add(runnable);
        return this;
      }
    }
    runnable.run();
    return this;
  }

  public ActionCallback doWhenRejected(Runnable runnable) {
    synchronized (this) {
      if (!rejected) {
        whenRejected.add(runnable);
        return this;
      }
    }
    runnable.run();
    return this;
  }

  public ActionCallback doWhenProcessed(Runnable runnable) {
    doWhenDone(runnable);
    doWhenRejected(runnable);
    return this;
  }
}
