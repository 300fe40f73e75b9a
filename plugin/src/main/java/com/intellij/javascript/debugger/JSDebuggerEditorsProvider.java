/*
 * Gives the debugger's expression editors the JavaScript file type and a plain document holding
 * their text.
 */
package com.intellij.javascript.debugger;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Expressions in watches, evaluation and breakpoint conditions are JavaScript.
 */
public class JSDebuggerEditorsProvider extends XDebuggerEditorsProvider {
  @NotNull
  @Override
  public FileType getFileType() {
    return JavaScriptSupportLoader.JAVASCRIPT;
  }

  @NotNull
  @Override
  public Document createDocument(@NotNull Project project, @NotNull String text, XSourcePosition sourcePosition) {
    // The document is built from the text alone and is not bound to any file. The project and
    // source position are ignored, so no context from the paused location reaches it.
    return new DocumentImpl(text);
  }
}
