// Stand-in for the IDE platform's Constraints: an anchor relative to another action's id.
package com.intellij.openapi.actionSystem;

public class Constraints {
  public final Anchor myAnchor;
  public final String myRelativeToActionId;

  public Constraints(Anchor anchor, String relativeToActionId) {
    myAnchor = anchor;
    myRelativeToActionId = relativeToActionId;
  }
}
