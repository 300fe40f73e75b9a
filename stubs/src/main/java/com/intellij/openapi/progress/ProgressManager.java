// Stand-in for the IDE platform's ProgressManager: background tasks run on a pooled thread with their own
// indicator; other tasks run at once.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
// Stand-in for the IDE platform's ProgressManager: background tasks run on their own threads.
package com.intellij.openapi.progress;

import javax.swing.SwingUtilities;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public void run(Task task) {
    Indicator indicator = new Indicator();
    if (task instanceof Task.Backgroundable) {
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          task.run(indicator);
        }
        catch (RuntimeException | Error e) {
          com.intellij.openapi.diagnostic.Logger.getInstance(ProgressManager.class).error(task.getTitle(), e);
        }
      });
    }
    else {
      task.run(indicator);
    }
  }

  private static final class Indicator implements ProgressIndicator {
    private volatile boolean canceled;
    private volatile String text;
    private volatile double fraction;

    @Override
    public boolean isCanceled() {
      return canceled;
    }

    @Override
    public void cancel() {
      canceled = true;
    }

    @Override
    public void setText(String text) {
      this.text = text;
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
      this.fraction = fraction;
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
