// Stand-in for the IDE platform's UnknownFileType.
package com.intellij.openapi.fileTypes;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
  public static final UnknownFileType INSTANCE = new UnknownFileType();

  @Override
  public String getName() {
    return "UNKNOWN";
  }

  @Override
  public String getDescription() {
    return "Unknown";
  }

  @Override
  public String getDefaultExtension() {
    return "";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Unknown;
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
