// Stand-in for the IDE platform's EditorGutterComponentEx: an editor's gutter and its annotations.
package com.intellij.openapi.editor.ex;

public class EditorGutterComponentEx {
  public void closeAllAnnotations() {
  }
}
