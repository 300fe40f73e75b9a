// Stand-in for the IDE debugger's XExpression: an expression's text.
package com.intellij.xdebugger;

public interface XExpression {
  String getExpression();

  static XExpression fromText(String text) {
    return text == null ? null : () -> text;
  }
}
