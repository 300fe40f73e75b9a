// Stand-in for the IDE platform's JBColor: plain colours.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final JBColor BLACK = new JBColor(Color.BLACK);
  public static final JBColor WHITE = new JBColor(Color.WHITE);
  public static final JBColor LIGHT_GRAY = new JBColor(Color.LIGHT_GRAY);

  public JBColor(Color color) {
    super(color.getRGB(), true);
  }
}
