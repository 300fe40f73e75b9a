// Stand-in for the IDE platform's WebSocketServer: the connected clients, announced on the message bus, and
// the services (by name) that get each text message a client sends.
package org.jetbrains.io.webSocket;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;
import gnu.trove.TObjectProcedure;
import io.netty.channel.Channel;
import org.jetbrains.io.jsonRpc.JsonRpcServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketServer implements Disposable {
  private final MessageBus messageBus;
  private final ExceptionHandler exceptionHandler;
  private final List<Client> clients = new CopyOnWriteArrayList<>();
  private final Map<String, JsonRpcServer> services = new ConcurrentHashMap<>();

  public WebSocketServer(MessageBus messageBus, ExceptionHandler exceptionHandler) {
    this.messageBus = messageBus;
    this.exceptionHandler = exceptionHandler;
  }

  public boolean hasClients() {
    return !clients.isEmpty();
  }

  public void forEachClient(TObjectProcedure<Client> procedure) {
    for (Client client : clients) {
      if (!procedure.execute(client)) {
        return;
      }
    }
  }

  public void registerService(String name, JsonRpcServer service) {
    services.put(name, service);
  }

  Client connected(Channel channel, Map<String, List<String>> parameters) {
    Client client = new Client(channel);
    clients.add(client);
    messageBus.syncPublisher(WebSocketServerListener.TOPIC).connected(client, parameters);
    return client;
  }

  void disconnected(Client client) {
    if (clients.remove(client)) {
      messageBus.syncPublisher(WebSocketServerListener.TOPIC).disconnected(client);
    }
  }

  void messageReceived(Client client, String message) {
    try {
      for (JsonRpcServer service : services.values()) {
        service.messageReceived(client, message);
      }
    }
    catch (Throwable e) {
      exceptionHandler.exceptionCaught(e);
    }
  }

  void exceptionCaught(Throwable e) {
    exceptionHandler.exceptionCaught(e);
  }

  @Override
  public void dispose() {
    for (Client client : clients) {
      client.close();
    }
    clients.clear();
  }
}
