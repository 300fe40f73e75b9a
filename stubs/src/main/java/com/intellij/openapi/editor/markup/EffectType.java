// Stand-in for the IDE platform's EffectType.
package com.intellij.openapi.editor.markup;

public enum EffectType {
  LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, ROUNDED_BOX, STRIKEOUT, BOLD_DOTTED_LINE, SEARCH_MATCH
}
