package com.intellij.javascript.debugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;

/**
 * Lets a template language plug-in tell that its files can't take JavaScript breakpoints; such
 * breakpoints are marked invalid.
 */
public abstract class JavaScriptTemplateLanguageHandler {
  public static final ExtensionPointName<JavaScriptTemplateLanguageHandler> EP_NAME =
    ExtensionPointName.create("com.intellij.javascript.debugger.templateLanguageHandler");

  public abstract boolean isTemplateFileType(FileType fileType);
}
