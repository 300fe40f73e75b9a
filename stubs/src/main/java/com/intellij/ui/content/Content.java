// Stand-in for the IDE platform's Content: one tab of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

public interface Content extends Disposable {
  void setCloseable(boolean closeable);
}
