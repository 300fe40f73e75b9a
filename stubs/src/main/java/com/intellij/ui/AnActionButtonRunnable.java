// Stand-in for the IDE platform's AnActionButtonRunnable.
package com.intellij.ui;

public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
