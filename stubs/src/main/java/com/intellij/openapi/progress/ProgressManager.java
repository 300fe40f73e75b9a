// Stand-in for the IDE platform's ProgressManager: background tasks run on their own threads.
package com.intellij.openapi.progress;

import javax.swing.SwingUtilities;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  /** Runs the task on a new thread; onSuccess or onCancel follow on the Swing event thread. */
  public void run(Task task) {
    ProgressIndicator indicator = new Indicator();
    Thread thread = new Thread(() -> {
      try {
        task.run(indicator);
      }
      finally {
        SwingUtilities.invokeLater(() -> {
          if (indicator.isCanceled()) task.onCancel();
          else task.onSuccess();
        });
      }
    }, task.getTitle());
    thread.setDaemon(true);
    thread.start();
  }

  private static final class Indicator implements ProgressIndicator {
    private volatile String myText;
    private volatile double myFraction;
    private volatile boolean myCanceled;

    @Override
    public void setText(String text) {
      myText = text;
    }

    @Override
    public void setFraction(double fraction) {
      myFraction = fraction;
    }

    @Override
    public double getFraction() {
      return myFraction;
    }

    @Override
    public void cancel() {
      myCanceled = true;
    }

    @Override
    public boolean isCanceled() {
      return myCanceled;
    }
  }
}
