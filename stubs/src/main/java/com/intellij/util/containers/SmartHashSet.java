// Stand-in for the IDE platform's SmartHashSet: a set optimised for few elements; here a plain HashSet.
package com.intellij.util.containers;

import java.util.HashSet;

public class SmartHashSet<E> extends HashSet<E> {
}
