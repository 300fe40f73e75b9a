// Stand-in for the IDE platform's MessageBus: publishers call every subscribed handler at once.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
  private final Map<Topic<?>, List<Object>> handlers = new HashMap<>();

  public MessageBusConnection connect() {
    return new Connection();
  }

  public MessageBusConnection connect(Disposable parent) {
    Connection connection = new Connection();
    Disposer.register(parent, connection);
    return connection;
  }

  private synchronized List<Object> handlers(Topic<?> topic) {
    return handlers.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>());
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return (L)Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : topic.toString();
      }
      for (Object handler : handlers(topic)) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          // The handler's own exception is rethrown at once, so handlers after the failing one are
          // not called, whereas the platform bus goes on to the remaining handlers.
          throw e.getCause();
        }
      }
      return null;
    });
  }

  private final class Connection implements MessageBusConnection {
    private final List<Map.Entry<Topic<?>, Object>> subscriptions = new ArrayList<>();

    @Override
    public <L> void subscribe(Topic<L> topic, L handler) {
      handlers(topic).add(handler);
      subscriptions.add(Map.entry(topic, handler));
    }

    @Override
    public void disconnect() {
      for (Map.Entry<Topic<?>, Object> subscription : subscriptions) {
        handlers(subscription.getKey()).remove(subscription.getValue());
      }
      subscriptions.clear();
    }

    @Override
    public void dispose() {
      disconnect();
    }
  }
}
