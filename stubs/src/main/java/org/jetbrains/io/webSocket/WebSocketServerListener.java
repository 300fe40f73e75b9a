// Stand-in for the IDE platform's WebSocketServerListener: clients connecting (with their query parameters)
// and disconnecting, on the application's message bus.
package org.jetbrains.io.webSocket;

import com.intellij.util.messages.Topic;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

public interface WebSocketServerListener extends EventListener {
  Topic<WebSocketServerListener> TOPIC = Topic.create("web socket server", WebSocketServerListener.class);

  void connected(Client client, Map<String, List<String>> parameters);

  void disconnected(Client client);
}
