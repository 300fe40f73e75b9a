// Stand-in for the IDE platform's ScrollingModel.
package com.intellij.openapi.editor;

public interface ScrollingModel {
  void scrollTo(LogicalPosition position, ScrollType scrollType);
}
