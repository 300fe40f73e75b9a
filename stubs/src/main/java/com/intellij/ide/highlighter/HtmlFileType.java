// Stand-in for the IDE platform's HTML file type.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public final class HtmlFileType implements FileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  private HtmlFileType() {
  }

  @Override
  public String getName() {
    return "HTML";
  }

  @Override
  public String getDescription() {
    return "IDE platform's HTML";
  }

  @Override
  public String getDefaultExtension() {
    return "html";
  }

  @Override
  public Icon getIcon() {
    // No icon here, unlike the platform's HTML type.
    return null;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
