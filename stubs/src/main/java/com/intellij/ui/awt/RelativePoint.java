// Stand-in for the IDE platform's RelativePoint.
package com.intellij.ui.awt;

import java.awt.Point;

public class RelativePoint {
  private final Point myScreenPoint;

  private RelativePoint(Point screenPoint) {
    myScreenPoint = screenPoint;
  }

  public static RelativePoint fromScreen(Point screenPoint) {
    return new RelativePoint(screenPoint);
  }

  public Point getScreenPoint() {
    return myScreenPoint;
  }
}
