/*
 * Holds eval'd script text as a read-only in-memory JavaScript file named eval().js, whose path
 * nests under the file it came from.
 */
package com.intellij.javascript.debugger.impl;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NonNls;

public class EvalScriptVirtualFile extends LightVirtualFile {
  @NonNls
  private static final String FILE_NAME = "eval().js";

  private VirtualFile myParentFile;

  public EvalScriptVirtualFile(CharSequence text, VirtualFile parentFile) {
    super(FILE_NAME, JavaScriptSupportLoader.JAVASCRIPT, text);
    setWritable(false);

    // A parent that is itself an eval file is ignored, so getPath falls back to the default path
    // instead of chaining; a parent at /app/main.js gives /app/main.js/eval().js.
    if (!(parentFile instanceof EvalScriptVirtualFile)) {
      myParentFile = parentFile;
    }
  }

  @Override
  public String getPath() {
    if (myParentFile != null) {
      return myParentFile.getPath() + "/" + getName();
    }

    return super.getPath();
  }
}
