// Stand-in for the JavaScript plug-in's TypeScript file type.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public final class TypeScriptFileType implements FileType {
  public static final TypeScriptFileType INSTANCE = new TypeScriptFileType();

  private TypeScriptFileType() {
  }

  @Override
  public String getName() {
    return "TypeScript";
  }

  @Override
  public String getDescription() {
    return "JavaScript plug-in's TypeScript";
  }

  @Override
  public String getDefaultExtension() {
    return "ts";
  }

  @Override
  public Icon getIcon() {
    // Null here; the plug-in's TypeScript file type has its own icon.
    return null;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
