// Stand-in for the IDE platform's ContainerUtil.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.List;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  /** A mutable list holding the element, or empty for null. */
  public static <T> List<T> createMaybeSingletonList(T element) {
    List<T> result = new ArrayList<>(1);
    if (element != null) {
      result.add(element);
    }
    return result;
  }
}
