// Stand-in for the IDE platform's ListTableModel: a table model over a list of row objects.
package com.intellij.util.ui;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo[] columns;
  private List<Item> items = new ArrayList<>();

  public ListTableModel(ColumnInfo... columns) {
    this.columns = columns;
  }

  /** Adds a new row; a model without a way to make one adds nothing. */
  public void addRow() {
  }

  public void addRow(Item item) {
    items.add(item);
    fireTableRowsInserted(items.size() - 1, items.size() - 1);
  }

  public void removeRow(int index) {
    items.remove(index);
    fireTableRowsDeleted(index, index);
  }

  /** The model's own row list. */
  public List<Item> getItems() {
    return items;
  }

  public void setItems(List<Item> items) {
    this.items = items;
    fireTableDataChanged();
  }

  @Override
  public int getRowCount() {
    return items.size();
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columns[column].getColumnClass();
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean isCellEditable(int row, int column) {
    return columns[column].isCellEditable(items.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getValueAt(int row, int column) {
    return columns[column].valueOf(items.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    columns[column].setValue(items.get(row), value);
    fireTableCellUpdated(row, column);
  }
}
