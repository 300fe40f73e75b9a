// Stand-in for the IDE platform's CaretListener.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface CaretListener extends EventListener {
  void caretPositionChanged(CaretEvent event);
}
