// Stand-in for the IDE debugger's XDebuggerSettings: a debugger's persisted settings, registered as
// com.intellij.xdebugger.settings, with its page in Settings > Debugger.
package com.intellij.xdebugger.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;

public abstract class XDebuggerSettings<T> implements PersistentStateComponent<T> {
  public static final ExtensionPointName<XDebuggerSettings<?>> EXTENSION_POINT = ExtensionPointName.create("com.intellij.xdebugger.settings");

  private final String id;

  protected XDebuggerSettings(String id) {
    this.id = id;
  }

  public final String getId() {
    return id;
  }

  protected static <S extends XDebuggerSettings<?>> S getInstance(Class<S> aClass) {
    return EXTENSION_POINT.findExtension(aClass);
  }

  public Configurable createConfigurable() {
    return null;
  }
}
