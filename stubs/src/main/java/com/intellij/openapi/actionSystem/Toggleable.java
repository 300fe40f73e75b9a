// Stand-in for the IDE platform's Toggleable: marks actions with a selected state.
package com.intellij.openapi.actionSystem;

public interface Toggleable {
  String SELECTED_PROPERTY = "selected";

  static void setSelected(Presentation presentation, boolean selected) {
    presentation.putClientProperty(SELECTED_PROPERTY, selected);
  }
}
