// Stand-in for the IDE platform's EditorColorsScheme: the colors and fonts of editors and consoles.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.awt.Font;

public interface EditorColorsScheme {
  Color getDefaultBackground();

  Color getDefaultForeground();

  Font getFont(EditorFontType key);

  int getEditorFontSize();

  int getConsoleFontSize();

  float getConsoleLineSpacing();

  String getEditorFontName();
}
