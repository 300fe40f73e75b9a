// Stand-in for the IDE platform's ComboBox: a Swing combo box.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }

  public ComboBox() {
// Stand-in for the IDE platform's ComboBox.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  @SuppressWarnings("unchecked")
  public ComboBox(Object[] items, int width) {
    super((E[])items);
  }
}
