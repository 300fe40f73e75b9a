// Stand-in for the IDE platform's ColoredTextContainer.
package com.intellij.ui;

public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);
}
