// Stand-in for the IDE platform's ComboBox.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  @SuppressWarnings("unchecked")
  public ComboBox(Object[] items, int width) {
    // The width argument is ignored, unlike the platform's ComboBox, which sizes itself from it.
    super((E[])items);
  }

  public ComboBox(javax.swing.ComboBoxModel<E> model) {
    super(model);
  }
}
