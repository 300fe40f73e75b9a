// Stand-in for the IDE platform's BackgroundEditorHighlighter.
package com.intellij.codeHighlighting;

public interface BackgroundEditorHighlighter {
}
