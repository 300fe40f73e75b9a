// Stand-in for the IDE platform's AllIcons: blank placeholder icons.
package com.intellij.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/**
 * Defines only a few of the platform's icons, each loaded through IconManager when its nested
 * class is first used.
 */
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
    public static final Icon Filter = load("/general/filter.svg");
  }

  public static final class Debugger {
    public static final Icon Db_invalid_breakpoint = load("/debugger/db_invalid_breakpoint.svg");
    public static final Icon Db_exception_breakpoint = load("/debugger/db_exception_breakpoint.svg");
    public static final Icon Db_disabled_exception_breakpoint = load("/debugger/db_disabled_exception_breakpoint.svg");
    public static final Icon Db_dep_exception_breakpoint = load("/debugger/db_dep_exception_breakpoint.svg");
    public static final Icon Db_array = load("/debugger/db_array.svg");
    public static final Icon Db_primitive = load("/debugger/db_primitive.svg");
    public static final Icon Value = load("/debugger/value.svg");
    public static final Icon PromptInput = load("/debugger/promptInput.svg");
  }

  public static final class Nodes {
    public static final Icon Function = load("/nodes/function.svg");
    public static final Icon Folder = load("/nodes/folder.svg");
    public static final Icon PpLib = load("/nodes/ppLib.svg");
    public static final Icon PpLibFolder = load("/nodes/ppLibFolder.svg");
  }

  public static final class Actions {
    public static final Icon GC = load("/actions/gc.svg");
  }

  public static final class RunConfigurations {
    public static final Icon Scroll_down = load("/runConfigurations/scroll_down.svg");
  }
}
