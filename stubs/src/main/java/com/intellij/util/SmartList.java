// Stand-in for the IDE platform's SmartList: a list optimised for few elements; here a plain ArrayList.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }

  public SmartList(E element) {
    add(element);
  }

  public SmartList(Collection<? extends E> elements) {
    super(elements);
  }

  @SafeVarargs
  public SmartList(E... elements) {
    for (E element : elements) {
      add(element);
    }
  }
}
