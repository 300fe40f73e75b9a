// Stand-in for the IDE platform's SingleAlarm: one task, re-requested after a fixed delay.
package com.intellij.util;

import com.intellij.openapi.Disposable;

public class SingleAlarm extends Alarm {
  private final Runnable task;
  private final int delay;

  public SingleAlarm(Runnable task, int delay) {
    this(task, delay, ThreadToUse.SWING_THREAD, null);
  }

  public SingleAlarm(Runnable task, int delay, ThreadToUse threadToUse, Disposable parentDisposable) {
    super(threadToUse, parentDisposable);
    this.task = task;
    this.delay = delay;
  }

  public void cancelAndRequest() {
    cancelAllRequests();
    addRequest(task, delay);
  }
}
