// Stand-in for the socket.io 0.9 Java client's IOAcknowledge (handed on to io.socket:socket.io-client's Ack).
package io.socket;

public interface IOAcknowledge {
  void ack(Object... args);
}
