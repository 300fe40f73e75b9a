/*
 * Base for named JavaScript debugger values: subclasses report a JSValueType, and getIcon turns
 * that type into a tree icon.
 */
package com.intellij.javascript.debugger.values;

import com.intellij.icons.AllIcons;
import com.intellij.xdebugger.frame.XNamedValue;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSValue extends XNamedValue {
  protected JSValue(@NotNull String name) {
    super(name);
  }

  public abstract JSValueType getValueType();

  public boolean isDomPropertiesValue() {
    return false;
  }

  @Nullable
  protected Icon getIcon() {
    switch (getValueType()) {
      case FUNCTION:
        return AllIcons.Nodes.Function;
      case ARRAY:
        return AllIcons.Debugger.Db_array;
      case PRIMITIVE:
        return AllIcons.Debugger.Db_primitive;

      // Objects and every other remaining type share the generic value icon.
      default:
        return AllIcons.Debugger.Value;
    }
  }
}
