// Stand-in for the IDE platform's ActionUtil.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;

public final class ActionUtil {
  private ActionUtil() {
  }

  /** Copies the text, description, icon and shortcuts of the registered action, when there is one. */
  public static void copyFrom(AnAction action, String actionId) {
    AnAction source = ActionManager.getInstance().getAction(actionId);
    if (source == null) return;
    action.getTemplatePresentation().setText(source.getTemplatePresentation().getText());
    action.getTemplatePresentation().setDescription(source.getTemplatePresentation().getDescription());
    action.getTemplatePresentation().setIcon(source.getTemplatePresentation().getIcon());
    action.registerCustomShortcutSet(source.getShortcutSet(), null);
  }
}
