// Stand-in for the IDE platform's XValueChildrenList: named child values in order.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.List;

public class XValueChildrenList {
  public static final XValueChildrenList EMPTY = new XValueChildrenList();
  private final List<String> names = new ArrayList<>();
  private final List<XValue> values = new ArrayList<>();

  public XValueChildrenList() {
  }

  /**
   * The capacity hint is ignored here, which changes only how the lists grow, not what they hold.
   */
  public XValueChildrenList(int initialCapacity) {
  }

  public static XValueChildrenList singleton(XNamedValue value) {
    XValueChildrenList list = new XValueChildrenList();
    list.add(value);
    return list;
  }

  public void add(String name, XValue value) {
    names.add(name);
    values.add(value);
  }

  public void add(XNamedValue value) {
    add(value.getName(), value);
  }

  public int size() {
    return names.size();
  }

  public String getName(int i) {
    return names.get(i);
  }

  public XValue getValue(int i) {
    return values.get(i);
  }
}
