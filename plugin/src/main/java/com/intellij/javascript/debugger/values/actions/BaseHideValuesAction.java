/*
 * Base for debugger-tree actions that hide kinds of values. update shows and enables the action
 * only when the selected tree value is a VariableView that the subclass's isVisible accepts.
 * actionPerformed calls the subclass's perform without consulting the selection again.
 */
package com.intellij.javascript.debugger.values.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import org.jetbrains.debugger.VariableView;

/**
 * Debugger tree popup action shown on the running session's JavaScript values that isVisible accepts.
 */
public abstract class BaseHideValuesAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    XValue value = XDebuggerTreeActionBase.getSelectedValue(e.getDataContext());
    // Any other selection, or none, both hides and disables the action.
    boolean visible = value instanceof VariableView && isVisible((VariableView)value);
    e.getPresentation().setVisible(visible);
    e.getPresentation().setEnabled(visible);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    perform();
  }

  protected abstract boolean isVisible(VariableView value);

  protected abstract void perform();
}
