// Stand-in for the IDE platform's component manager: services declared in the descriptors (or marked
// @Service) are created on first request, one per container.
package com.intellij.openapi.components.impl;

import com.intellij.ide.plugins.PluginRegistry;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
  private final Map<Class<?>, Object> services = new HashMap<>();
  private final MessageBus messageBus = new MessageBus();
  private volatile boolean disposed;

  protected abstract boolean isProjectLevel();

  /**
   * Still creates and returns services after dispose(), whereas the platform throws
   * AlreadyDisposedException for a disposed container.
   */
  @Override
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = services.get(serviceClass);
    if (service == null) {
      service = createService(serviceClass);
      if (service == null) {
        return null;
      }
      services.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }

  /** Puts a service in place of the declared one, as the IDE's test framework can. */
  public synchronized <T> void registerServiceInstance(Class<T> serviceClass, T instance) {
    services.put(serviceClass, instance);
  }

  private Object createService(Class<?> serviceClass) {
    String implementation = null;
    for (PluginRegistry.ServiceDecl decl : PluginRegistry.getInstance().services) {
      if (decl.project() == isProjectLevel() && decl.interfaceClass().equals(serviceClass.getName())) {
        implementation = decl.implementationClass();
      }
    }
    try {
      Class<?> implClass;
      if (implementation != null) {
        implClass = PluginRegistry.loadClass(implementation);
      }
      else if (serviceClass.isAnnotationPresent(Service.class)) {
        implClass = serviceClass;
      }
      else {
        return null;
      }
      Object instance = null;
      for (Constructor<?> constructor : implClass.getDeclaredConstructors()) {
        Class<?>[] types = constructor.getParameterTypes();
        constructor.setAccessible(true);
        if (types.length == 1 && types[0].isInstance(this)) {
          instance = constructor.newInstance(this);
          break;
        }
        if (types.length == 0) {
          instance = constructor.newInstance();
        }
      }
      if (instance == null) {
        instance = PluginRegistry.instantiate(implClass);
      }
      if (instance instanceof Disposable disposable) {
        Disposer.register(this, disposable);
      }
      return instance;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
    }
  }

  @Override
  public MessageBus getMessageBus() {
    return messageBus;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
  }
}
