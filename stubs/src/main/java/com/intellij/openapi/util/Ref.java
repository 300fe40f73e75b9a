// Stand-in for the IDE platform's Ref.
package com.intellij.openapi.util;

public class Ref<T> {
  private T myValue;

  public static <T> Ref<T> create() {
    return new Ref<>();
  }

  public static <T> Ref<T> create(T value) {
    Ref<T> ref = new Ref<>();
    ref.myValue = value;
    return ref;
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public boolean isNull() {
    return myValue == null;
  }
}
