// Stand-in for the IDE platform's icon set: blank placeholders of the usual size.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
  private AllIcons() {
  }

  private static Icon blank() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }

  public static final class Debugger {
    public static final Icon Db_invalid_breakpoint = blank();
    public static final Icon Db_exception_breakpoint = blank();
    public static final Icon Db_disabled_exception_breakpoint = blank();
    public static final Icon Db_dep_exception_breakpoint = blank();
    public static final Icon Db_array = blank();
    public static final Icon Db_primitive = blank();
    public static final Icon Value = blank();
  }

  public static final class Nodes {
    public static final Icon Function = blank();
  }
}
