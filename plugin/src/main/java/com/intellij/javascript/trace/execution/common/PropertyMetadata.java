package com.intellij.javascript.trace.execution.common;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of a value in the traced program: its name, its parameters when it is a function, its type and the
 * streams it was seen in.
 */
public class PropertyMetadata {
  private final String myName;
  private final String myParams;
  private final String myType;
  private final String[] myContext;

  public PropertyMetadata(String name, @Nullable String params, @NotNull String type, String[] context) {
    myName = name;
    myParams = params;
    myType = type;
    myContext = context;
  }

  public String getNormalizedName() {
    return myName;
  }

  @Nullable
  public String getParams() {
    return myParams;
  }

  @NotNull
  public String getType() {
    return myType;
  }

  public String[] getContext() {
    return myContext;
  }
}
