// Stand-in for the IDE platform's Configurable: one page of the Settings dialog.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  default String getHelpTopic() {
    return null;
  }

  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }

  /** Marks a page that scrolls its own content. */
  interface NoScroll {
  }
}
