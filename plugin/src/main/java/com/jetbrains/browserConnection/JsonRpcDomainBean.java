package com.jetbrains.browserConnection;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.xmlb.annotations.Attribute;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * A JSON-RPC domain published to connected browsers: its name and the class that answers its calls.
 */
public final class JsonRpcDomainBean {
  static final ExtensionPointName<JsonRpcDomainBean> EP_NAME = ExtensionPointName.create("com.jetbrains.jsonRpcDomain");

  @Attribute("name")
  public String name;

  @Attribute("implementation")
  public String implementation;

  /** Whether a later domain of the same name may replace this one. */
  @Attribute("overridable")
  public boolean overridable;

  private Object value;

  /**
   * An instance of the implementation, or the class itself when it cannot be instantiated (a private
   * constructor): then its static methods answer the calls.
   */
  public synchronized Object getValue() {
    if (value == null) {
      try {
        Class<?> aClass = Class.forName(implementation, true, JsonRpcDomainBean.class.getClassLoader());
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : aClass.getDeclaredConstructors()) {
          if (candidate.getParameterCount() == 0 && !Modifier.isPrivate(candidate.getModifiers())) {
            constructor = candidate;
          }
        }
        if (constructor == null) {
          value = aClass;
        }
        else {
          constructor.setAccessible(true);
          value = constructor.newInstance();
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create JSON-RPC domain " + name, e);
      }
    }
    return value;
  }
}
