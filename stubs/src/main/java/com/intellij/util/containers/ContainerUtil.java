// Stand-in for the IDE platform's ContainerUtil.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class ContainerUtil {
  public static <T> T[] findAllAsArray(T[] array, Condition<? super T> condition) {
    return Arrays.stream(array).filter(condition::value).toArray(n -> Arrays.copyOf(array, n));
  }

  public static <T, V> V[] map(T[] array, Function<? super T, ? extends V> mapper, V[] emptyArray) {
    List<V> result = new ArrayList<>();
    for (T t : array) result.add(mapper.fun(t));
    return result.toArray(emptyArray);
  }

  public static <T> List<T> subtract(Collection<T> from, Collection<T> what) {
    List<T> result = new ArrayList<>(from);
    result.removeAll(what);
    return result;
  }

  public static <T, V> List<V> concat(Iterable<? extends T> list, Function<? super T, ? extends Collection<? extends V>> mapper) {
    List<V> result = new ArrayList<>();
    for (T t : list) result.addAll(mapper.fun(t));
    return result;
  }

  /** A mutable list holding the element, or empty for null. */
  public static <T> List<T> createMaybeSingletonList(T element) {
    // The platform version returns an immutable empty or singleton list, whereas this stub always
    // returns a new ArrayList.
    List<T> result = new ArrayList<>(1);
    if (element != null) {
      result.add(element);
    }
    return result;
  }

  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> newConcurrentMap() {
    return new java.util.concurrent.ConcurrentHashMap<>();
  }

  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  public static <T> java.util.ArrayList<T> newArrayList(Iterable<? extends T> iterable) {
    java.util.ArrayList<T> result = new java.util.ArrayList<>();
    addAll(result, iterable);
    return result;
  }

  public static <T> void addAll(Collection<? super T> collection, Iterable<? extends T> iterable) {
    for (T element : iterable) {
      collection.add(element);
    }
  }
}
