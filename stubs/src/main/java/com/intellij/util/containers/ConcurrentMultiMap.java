// Stand-in for the IDE platform's ConcurrentMultiMap: keys to collections of values.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConcurrentMultiMap<K, V> {
  private final Map<K, Collection<V>> map = new ConcurrentHashMap<>();

  public void putValue(K key, V value) {
    map.computeIfAbsent(key, k -> new ConcurrentLinkedQueue<>()).add(value);
  }

  public Collection<V> remove(K key) {
    return map.remove(key);
  }

  public void remove(K key, V value) {
    map.computeIfPresent(key, (k, values) -> {
      values.remove(value);
      return values.isEmpty() ? null : values;
    });
  }
}
