// Stand-in for the IDE platform's XCompositeNode: a tree node receiving children.
package com.intellij.xdebugger.frame;

public interface XCompositeNode {
  void addChildren(XValueChildrenList children, boolean last);

  default void tooManyChildren(int remaining) {
  }

  default void setAlreadySorted(boolean alreadySorted) {
  }

  void setErrorMessage(String errorMessage);

  default boolean isObsolete() {
    return false;
  }
}
