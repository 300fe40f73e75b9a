// Stand-in for the IDE platform's JBPopup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.ui.awt.RelativePoint;

public interface JBPopup extends Disposable {
  void show(RelativePoint point);

  boolean isVisible();

  void cancel();
}
