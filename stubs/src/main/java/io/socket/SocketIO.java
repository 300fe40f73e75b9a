// Stand-in for the socket.io 0.9 Java client's SocketIO: hands on to io.socket:socket.io-client (io.socket.client.Socket).
package io.socket;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Arrays;

/** One connection to a socket.io server; emits made before it is connected are buffered by the client. */
public class SocketIO {
  private final URI myUri;
  private Socket mySocket;

  public SocketIO(String url) throws MalformedURLException {
    try {
      myUri = URI.create(url);
      myUri.toURL();
    }
    catch (IllegalArgumentException e) {
      throw new MalformedURLException(e.getMessage());
    }
  }

  public void connect(IOCallback callback) {
    IO.Options options = new IO.Options();
    options.forceNew = true;
    // The socket.io 0.9 client retried lost connections, but this stub never reconnects.
    options.reconnection = false;
    mySocket = IO.socket(myUri, options);
    mySocket.on(Socket.EVENT_CONNECT, args -> callback.onConnect());
    mySocket.on(Socket.EVENT_DISCONNECT, args -> callback.onDisconnect());
    mySocket.on(Socket.EVENT_CONNECT_ERROR, args ->
      callback.onError(new SocketIOException("connect error", args.length > 0 && args[0] instanceof Throwable ? (Throwable)args[0] : null)));
    // Every event goes to on(), so onMessage, which the 0.9 client called for messages, never runs
    // here.
    mySocket.onAnyIncoming(args -> {
      Object[] data = Arrays.copyOfRange(args, 1, args.length);
      IOAcknowledge ack = null;
      if (data.length > 0 && data[data.length - 1] instanceof Ack) {
        Ack socketAck = (Ack)data[data.length - 1];
        ack = socketAck::call;
        data = Arrays.copyOf(data, data.length - 1);
      }
      callback.on(String.valueOf(args[0]), ack, data);
    });
    mySocket.connect();
  }

  public void emit(String event, Object... args) {
    mySocket.emit(event, args);
  }

  public void emit(String event, IOAcknowledge ack, Object... args) {
    mySocket.emit(event, args, ack::ack);
  }

  public void disconnect() {
    mySocket.disconnect();
  }

  public boolean isConnected() {
    return mySocket != null && mySocket.connected();
  }
}
