// Stand-in for the IDE platform's ObjectIntHashMap: object keys to int values, -1 for a missing key.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ObjectIntHashMap<K> {
  private final Map<K, Integer> map = new HashMap<>();

  public int get(K key) {
    return map.getOrDefault(key, -1);
  }

  public int put(K key, int value) {
    Integer old = map.put(key, value);
    return old == null ? -1 : old;
  }

  public boolean containsKey(K key) {
    return map.containsKey(key);
  }

  public int remove(K key) {
    Integer old = map.remove(key);
    return old == null ? -1 : old;
  }

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public Set<K> keySet() {
    return map.keySet();
  }

  public void clear() {
    map.clear();
  }
}
