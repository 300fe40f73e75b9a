// Stand-in for the IDE platform's ExtensionPointName: answers from the loaded plug-in descriptors.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginRegistry;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class ExtensionPointName<T> {
  private final String name;

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    PluginRegistry registry = PluginRegistry.getInstance();
    List<T> result = new ArrayList<>();
    for (PluginRegistry.ExtensionDecl decl : registry.getExtensions(name)) {
      result.add((T)registry.getInstance(decl));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    List<T> list = getExtensionList();
    PluginRegistry.ExtensionPointDecl point = PluginRegistry.getInstance().extensionPoints.get(name);
    Class<?> type = Object.class;
    if (point != null) {
      try {
        type = PluginRegistry.loadClass(point.beanClass() != null ? point.beanClass() : point.interfaceClass());
      }
      catch (ClassNotFoundException ignored) {
      }
    }
    return list.toArray((T[])Array.newInstance(type, 0));
  }

  public Stream<T> extensions() {
    return getExtensionList().stream();
  }

  public boolean hasAnyExtensions() {
    return !PluginRegistry.getInstance().getExtensions(name).isEmpty();
  }

  /**
   * An exception from one extension stops the loop here; the platform logs it and carries on with
   * the rest.
   */
  public void forEachExtensionSafe(Consumer<? super T> consumer) {
    for (T extension : getExtensionList()) {
      consumer.accept(extension);
    }
  }

  /**
   * An exception thrown by the predicate propagates here, while the platform logs it and moves on
   * to the next extension.
   */
  public T findFirstSafe(Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      if (predicate.test(extension)) {
        return extension;
      }
    }
    return null;
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) {
        return instanceOf.cast(extension);
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return name;
  }
}
