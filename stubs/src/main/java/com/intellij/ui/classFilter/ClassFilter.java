// Stand-in for the IDE's ClassFilter: a class name pattern such as "pkg.*".
package com.intellij.ui.classFilter;

public class ClassFilter {
  private final String pattern;

  public ClassFilter(String pattern) {
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }
}
