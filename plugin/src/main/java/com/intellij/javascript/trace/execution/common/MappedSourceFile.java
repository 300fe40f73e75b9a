/*
 * Immutable pair of an original source's URL and its text, as a SourceFile lists them for its
 * source map.
 */
package com.intellij.javascript.trace.execution.common;

public class MappedSourceFile {
  private final String myUrl;
  private final String mySource;

  public MappedSourceFile(String url, String source) {
    myUrl = url;
    mySource = source;
  }

  public String getUrl() {
    return myUrl;
  }

  public String getSource() {
    return mySource;
  }
}
