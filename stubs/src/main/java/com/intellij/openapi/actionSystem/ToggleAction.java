// Stand-in for the IDE platform's ToggleAction: an action with a selected state.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction implements Toggleable {
  public ToggleAction() {
  }

  public ToggleAction(String text) {
    super(text);
  }

  public ToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    // Unlike the platform's, this does not mark the presentation selected; that waits for the next
    // update.
    setSelected(e, !isSelected(e));
  }

  @Override
  public void update(AnActionEvent e) {
    Toggleable.setSelected(e.getPresentation(), isSelected(e));
  }
}
