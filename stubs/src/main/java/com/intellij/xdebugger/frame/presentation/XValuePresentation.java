// Stand-in for the IDE platform's XValuePresentation: how a value's text is rendered.
package com.intellij.xdebugger.frame.presentation;

public abstract class XValuePresentation {
  public String getType() {
    return null;
  }

  public abstract void renderValue(XValueTextRenderer renderer);

  public interface XValueTextRenderer {
    void renderValue(String value);

    default void renderStringValue(String value) {
      renderValue("\"" + value + "\"");
    }

    default void renderNumericValue(String value) {
      renderValue(value);
    }

    default void renderKeywordValue(String value) {
      renderValue(value);
    }

    default void renderComment(String comment) {
      renderValue(comment);
    }

    default void renderError(String error) {
      renderValue(error);
    }
  }
}
