// Stand-in for the IDE platform's Disposer: a tree of disposables, children disposed first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.*;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
  private static final Set<Disposable> disposed = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() {
  }

  public static Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static Disposable newDisposable(String debugName) {
    return new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  public static Disposable newDisposable(Disposable parent, String debugName) {
    Disposable result = newDisposable(debugName);
    register(parent, result);
    return result;
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    // A parent that is already disposed is accepted here; the platform's Disposer throws instead.
    Disposable old = parents.put(child, parent);
    if (old != null) {
      children.get(old).remove(child);
    }
    children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  public static synchronized boolean isDisposed(Disposable disposable) {
    return disposed.contains(disposable);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> list;
    synchronized (Disposer.class) {
      if (!disposed.add(disposable)) {
        return;
      }
      list = children.remove(disposable);
      Disposable parent = parents.remove(disposable);
      if (parent != null && children.containsKey(parent)) {
        children.get(parent).remove(disposable);
      }
    }
    if (list != null) {
      for (int i = list.size() - 1; i >= 0; i--) {
        synchronized (Disposer.class) {
          parents.remove(list.get(i));
        }
        dispose(list.get(i));
      }
    }
    disposable.dispose();
  }
}
