// Stand-in for the IDE platform's IconUtil.
package com.intellij.util;

import javax.swing.Icon;
import java.awt.Component;

public final class IconUtil {
  private IconUtil() {
  }

  /** The icon as it is: icons here are blank placeholders of a fixed size. */
  public static Icon scaleByFont(Icon icon, Component component, float fontSize) {
    return icon;
  }

  public static Icon scaleByFont(Icon icon, Component component, int fontSize) {
    return scaleByFont(icon, component, (float)fontSize);
  }
}
