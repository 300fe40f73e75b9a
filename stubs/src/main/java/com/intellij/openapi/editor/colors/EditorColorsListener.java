// Stand-in for the IDE platform's EditorColorsListener: told when the global scheme changes.
package com.intellij.openapi.editor.colors;

@FunctionalInterface
public interface EditorColorsListener {
  void globalSchemeChange(EditorColorsScheme scheme);
}
