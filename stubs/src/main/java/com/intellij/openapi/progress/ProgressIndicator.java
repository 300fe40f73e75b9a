// Stand-in for the IDE platform's ProgressIndicator.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  void setFraction(double fraction);

  double getFraction();

  void cancel();

  boolean isCanceled();
}
