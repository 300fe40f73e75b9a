// Stand-in for the IDE platform's ColumnInfo: one column of a ListTableModel.
package com.intellij.util.ui;

public abstract class ColumnInfo<Item, Aspect> {
  private final String name;

  public ColumnInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract Aspect valueOf(Item item);

  public void setValue(Item item, Aspect value) {
  }

  public boolean isCellEditable(Item item) {
    return false;
  }

  public Class getColumnClass() {
    return String.class;
  }
}
