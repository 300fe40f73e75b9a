// Stand-in for the IDE platform's PlaceInGrid: where a tab goes in a run window's grid.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  left, center, right, bottom
}
