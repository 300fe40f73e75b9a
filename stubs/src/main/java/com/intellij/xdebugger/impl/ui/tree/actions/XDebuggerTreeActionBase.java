// Stand-in for the IDE debugger's XDebuggerTreeActionBase: the value selected in a debugger tree, which
// the tree puts in the action's data context.
package com.intellij.xdebugger.impl.ui.tree.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.xdebugger.frame.XValue;

public final class XDebuggerTreeActionBase {
  public static final DataKey<XValue> SELECTED_VALUE = DataKey.create("xdebugger.tree.selected.value");

  private XDebuggerTreeActionBase() {
  }

  public static XValue getSelectedValue(DataContext dataContext) {
    return SELECTED_VALUE.getData(dataContext);
  }
}
