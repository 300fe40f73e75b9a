package com.intellij.javascript.trace.execution.code;

/**
 * A statement inside the expression of a return statement.
 */
public class StaticInReturn extends StaticCodeElement {
  public static final String TYPE = "inReturn";

  public StaticInReturn(String id, String fileId, String url, String name, CodeRange range) {
    super(id, TYPE, fileId, url, name, range);
  }
}
