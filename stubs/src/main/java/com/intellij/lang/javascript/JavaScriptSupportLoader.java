// Stand-in for the JavaScript plug-in's JavaScriptSupportLoader: the JavaScript file type.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

public final class JavaScriptSupportLoader {
  public static final FileType JAVASCRIPT = JavaScriptFileType.INSTANCE;

  private JavaScriptSupportLoader() {
  }
}
