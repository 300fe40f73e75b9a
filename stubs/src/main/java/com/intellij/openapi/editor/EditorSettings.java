// Stand-in for the IDE platform's EditorSettings.
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isLineNumbersShown();

  void setLineNumbersShown(boolean value);
}
