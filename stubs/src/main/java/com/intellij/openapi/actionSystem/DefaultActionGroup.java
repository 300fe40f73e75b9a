// Stand-in for the IDE platform's DefaultActionGroup: an ordered list of actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> actions = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public void add(AnAction action) {
    if (action != null) actions.add(action);
  }

  /** Puts the action first, last, or before or after the action registered under the given id. */
  public void add(AnAction action, Constraints constraints) {
    if (action == null) return;
    int index = actions.size();
    if (constraints.myAnchor == Anchor.FIRST) index = 0;
    else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
      AnAction relative = ActionManager.getInstance().getAction(constraints.myRelativeToActionId);
      int i = relative == null ? -1 : actions.indexOf(relative);
      if (i >= 0) index = constraints.myAnchor == Anchor.BEFORE ? i : i + 1;
    }
    actions.add(index, action);
  }

  public void addAction(AnAction action, Constraints constraints) {
    add(action, constraints);
  }

  public void addAll(List<? extends AnAction> list) {
    for (AnAction action : list) add(action);
  }

  public AnAction[] getChildActionsOrStubs() {
    return actions.toArray(AnAction.EMPTY_ARRAY);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
