// Stand-in for the IDE platform's PlatformIcons: folder and library icons.
package com.intellij.util;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon FOLDER_ICON = AllIcons.Nodes.Folder;
  Icon LIBRARY_ICON = AllIcons.Nodes.PpLib;
}
