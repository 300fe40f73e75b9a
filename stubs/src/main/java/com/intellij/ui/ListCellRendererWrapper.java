// Stand-in for the IDE platform's ListCellRendererWrapper: a list cell renderer set up by customize().
package com.intellij.ui;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import java.awt.Component;

public abstract class ListCellRendererWrapper<T> extends DefaultListCellRenderer {
  @Override
  @SuppressWarnings("unchecked")
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
    super.getListCellRendererComponent(list, null, index, selected, hasFocus);
    customize(list, (T)value, index, selected, hasFocus);
    return this;
  }

  public abstract void customize(JList list, T value, int index, boolean selected, boolean hasFocus);

  @Override
  public void setIcon(Icon icon) {
    super.setIcon(icon);
  }
}
