/*
 * Hide action that offers itself only for variables holding a function and, when run, asks the
 * JavaScript debugger settings to hide function values.
 */
package com.intellij.javascript.debugger.values.actions;

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings;
import org.jetbrains.debugger.VariableView;
import org.jetbrains.debugger.values.ValueType;

public class HideFunctionValuesAction extends BaseHideValuesAction {
  @Override
  protected boolean isVisible(VariableView value) {
    // A variable with no value yet counts as not a function.
    return value.getValue() != null && value.getValue().getType() == ValueType.FUNCTION;
  }

  @Override
  protected void perform() {
    JavaScriptDebuggerSettings.getInstance().hideFunctionValues();
  }
}
