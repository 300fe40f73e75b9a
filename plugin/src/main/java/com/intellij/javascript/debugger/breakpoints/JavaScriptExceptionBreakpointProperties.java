/*
 * Holds the exception name of a JavaScript exception breakpoint and acts as its own persisted
 * state, stored in an "exception" attribute.
 */
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Properties of a JavaScript exception breakpoint: the name of the exception to break on, or null
 * for any exception.
 */
public class JavaScriptExceptionBreakpointProperties extends XBreakpointProperties<JavaScriptExceptionBreakpointProperties> {
  /**
   * The field is public and annotated, so XML serialization writes it directly. Null means no
   * name, which the exception handler treats as any exception.
   */
  @Attribute("exception")
  public String myExceptionName;

  public JavaScriptExceptionBreakpointProperties() {
  }

  public JavaScriptExceptionBreakpointProperties(@Nullable String exceptionName) {
    myExceptionName = exceptionName;
  }

  @Nullable
  public String getExceptionName() {
    return myExceptionName;
  }

  public void setExceptionName(@Nullable String exceptionName) {
    myExceptionName = exceptionName;
  }

  @Override
  public JavaScriptExceptionBreakpointProperties getState() {
    // The object is its own state, so serialization reads the live field.
    return this;
  }

  @Override
  public void loadState(JavaScriptExceptionBreakpointProperties state) {
    // Copies only the name, so loading a null name leaves a breakpoint without a name.
    myExceptionName = state.myExceptionName;
  }
}
