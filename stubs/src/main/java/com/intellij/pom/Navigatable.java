// Stand-in for the IDE platform's Navigatable: something an editor can be opened at.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  default boolean canNavigate() {
    return true;
  }

  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
