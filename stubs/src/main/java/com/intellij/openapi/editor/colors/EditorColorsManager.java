// Stand-in for the IDE platform's EditorColorsManager: one global scheme (white background, 13 pt monospaced).
package com.intellij.openapi.editor.colors;

import com.intellij.util.messages.Topic;

import java.awt.Color;
import java.awt.Font;

public class EditorColorsManager {
  public static final Topic<EditorColorsListener> TOPIC = new Topic<>("EditorColorsListener", EditorColorsListener.class);
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();

  private final EditorColorsScheme globalScheme = new EditorColorsScheme() {
    @Override
    public Color getDefaultBackground() {
      return Color.WHITE;
    }

    @Override
    public Color getDefaultForeground() {
      return Color.BLACK;
    }

    // Every font type, bold and italic included, gives the same plain monospaced font.
    @Override
    public Font getFont(EditorFontType key) {
      return new Font(Font.MONOSPACED, Font.PLAIN, getEditorFontSize());
    }

    @Override
    public int getEditorFontSize() {
      return 13;
    }

    @Override
    public int getConsoleFontSize() {
      return 13;
    }

    @Override
    public float getConsoleLineSpacing() {
      return 1.2f;
    }

    @Override
    public String getEditorFontName() {
      return Font.MONOSPACED;
    }
  };

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() {
    return globalScheme;
  }
}
