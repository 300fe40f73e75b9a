// Stand-in for the IDE platform's SimpleTextAttributes.
package com.intellij.ui;

import java.awt.Font;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN);
  /**
   * Plain with no grey colour here, unlike the platform.
   */
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(Font.BOLD);

  private final int myStyle;

  public SimpleTextAttributes(int style) {
    myStyle = style;
  }

  public int getFontStyle() {
    return myStyle;
  }
}
