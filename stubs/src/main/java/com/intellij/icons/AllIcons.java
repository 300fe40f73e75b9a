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
