package com.intellij.javascript.debugger.values;

/**
 * Kinds of JavaScript values, which decide a value's icon and the hide actions offered on it.
 */
public enum JSValueType {
  PRIMITIVE, OBJECT, ARRAY, FUNCTION
}
