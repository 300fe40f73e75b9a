// Stand-in for the IDE platform's ActionGroup: an action holding other actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  public abstract AnAction[] getChildActionsOrStubs();
}
