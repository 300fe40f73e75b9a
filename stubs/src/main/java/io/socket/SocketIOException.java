// Stand-in for the socket.io 0.9 Java client's SocketIOException.
package io.socket;

public class SocketIOException extends Exception {
  public SocketIOException(String message, Throwable cause) {
    super(message, cause);
  }
}
