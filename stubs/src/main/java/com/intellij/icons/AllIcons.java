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
// Stand-in for the IDE platform's AllIcons: blank placeholder icons.
package com.intellij.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class AllIcons {
  private static Icon load(String path) {
    return IconManager.getInstance().getIcon(path, AllIcons.class);
  }

  public static final class FileTypes {
    public static final Icon JavaScript = load("/fileTypes/javaScript.svg");
    public static final Icon Json = load("/fileTypes/json.svg");
    public static final Icon Unknown = load("/fileTypes/unknown.svg");
  }

  public static final class General {
    public static final Icon ExclMark = load("/general/exclMark.svg");
  }
}
