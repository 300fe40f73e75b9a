// Stand-in for the IDE platform's ComponentManager: services and the message bus.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);

  MessageBus getMessageBus();

  boolean isDisposed();

  default <T> T getComponent(Class<T> interfaceClass) {
    return getService(interfaceClass);
  }
}
