// Stand-in for the IDE platform's HashMap.
package com.intellij.util.containers;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
