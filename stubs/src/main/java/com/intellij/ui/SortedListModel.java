// Stand-in for the IDE platform's SortedListModel: a list model kept in the comparator's order.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedListModel<T> extends AbstractListModel<T> {
  private final Comparator<? super T> comparator;
  private final List<T> items = new ArrayList<>();

  public SortedListModel(Comparator<? super T> comparator) {
    this.comparator = comparator;
  }

  public void add(T item) {
    int index = 0;
    while (index < items.size() && comparator.compare(items.get(index), item) <= 0) {
      index++;
    }
    items.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  public void remove(int index) {
    items.remove(index);
    fireIntervalRemoved(this, index, index);
  }

  public void setAll(Collection<? extends T> newItems) {
    int size = items.size();
    items.clear();
    if (size > 0) {
      fireIntervalRemoved(this, 0, size - 1);
    }
    for (T item : newItems) {
      add(item);
    }
  }

  /** A copy of the items in order. */
  public List<T> getItems() {
    return new ArrayList<>(items);
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public T getElementAt(int index) {
    return items.get(index);
  }
}
