// Stand-in for the IDE platform's ConsoleViewUtil.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.impl.DelegateColorScheme;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public final class ConsoleViewUtil {
  private ConsoleViewUtil() {
  }

  public static DelegateColorScheme updateConsoleColorScheme(EditorColorsScheme scheme) {
    return new DelegateColorScheme(scheme);
  }

  /** Prints the text as user input (the stand-in highlighter has no token colors). */
  public static void printWithHighlighting(ConsoleView console, String text, SyntaxHighlighter highlighter) {
    console.print(text, ConsoleViewContentType.USER_INPUT);
  }
}
