package com.intellij.javascript.debugger.values.actions;

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings;
import com.intellij.javascript.debugger.values.JSValue;
import com.intellij.javascript.debugger.values.JSValueType;

/**
 * Offered only on function values; performing it hides function values through the shared settings
 * instance, not just this one value.
 */
public class HideFunctionValuesAction extends BaseHideValuesAction {
  @Override
  protected boolean isVisible(JSValue value) {
    return value.getValueType() == JSValueType.FUNCTION;
  }

  @Override
  protected void perform() {
    JavaScriptDebuggerSettings.getInstance().hideFunctionValues();
  }
}
