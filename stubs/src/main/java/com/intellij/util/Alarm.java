// Stand-in for the IDE platform's Alarm: requests run after a delay on Swing's event thread or a pooled
// thread; cancelled with the parent disposable.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm implements Disposable {
  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm timer");
    thread.setDaemon(true);
    return thread;
  });

  public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}

  private final ThreadToUse threadToUse;
  private final List<ScheduledFuture<?>> requests = new ArrayList<>();
  private volatile boolean disposed;

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    this.threadToUse = threadToUse;
    if (parentDisposable != null) {
      Disposer.register(parentDisposable, this);
    }
  }

  public Alarm(ThreadToUse threadToUse) {
    this(threadToUse, null);
  }

  public synchronized void addRequest(Runnable request, long delayMillis) {
    if (disposed) {
      return;
    }
    requests.removeIf(ScheduledFuture::isDone);
    requests.add(TIMER.schedule(() -> {
      if (disposed) {
        return;
      }
      if (threadToUse == ThreadToUse.SWING_THREAD) {
        SwingUtilities.invokeLater(() -> {
          if (!disposed) {
            request.run();
          }
        });
      }
      else {
        ApplicationManager.getApplication().executeOnPooledThread(request);
      }
    }, delayMillis, TimeUnit.MILLISECONDS));
  }

  public synchronized int cancelAllRequests() {
    int count = 0;
    for (ScheduledFuture<?> request : requests) {
      if (request.cancel(false)) {
        count++;
      }
    }
    requests.clear();
    return count;
  }

  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    cancelAllRequests();
  }

  public void addRequest(Runnable request, int delayMillis) {
    addRequest(request, (long)delayMillis);
  }

  public Alarm(Disposable parentDisposable) {
    this(ThreadToUse.SWING_THREAD, parentDisposable);
  }

  public void addRequest(Runnable request, int delayMillis, com.intellij.openapi.application.ModalityState modalityState) {
    addRequest(request, (long)delayMillis);
  }
}
