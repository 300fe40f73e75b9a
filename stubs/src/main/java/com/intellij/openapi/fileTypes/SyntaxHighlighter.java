// Stand-in for the IDE platform's SyntaxHighlighter (the lexer-based coloring of a language).
package com.intellij.openapi.fileTypes;

public interface SyntaxHighlighter {
}
