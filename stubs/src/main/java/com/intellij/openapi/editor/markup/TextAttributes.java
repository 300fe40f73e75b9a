// Stand-in for the IDE platform's TextAttributes: colours, effect and font type.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/**
 * The fields are final here, while the platform's TextAttributes is mutable and has setters.
 */
public class TextAttributes {
  private final Color foregroundColor;
  private final Color backgroundColor;
  private final Color effectColor;
  private final EffectType effectType;
  private final int fontType;

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.effectColor = effectColor;
    this.effectType = effectType;
    this.fontType = fontType;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public Color getEffectColor() {
    return effectColor;
  }

  public EffectType getEffectType() {
    return effectType;
  }

  public int getFontType() {
    return fontType;
  }
}
