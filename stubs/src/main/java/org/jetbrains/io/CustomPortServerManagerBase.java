// Stand-in for the IDE platform's CustomPortServerManagerBase: portChanged() (re)binds a server socket on
// getPort(), on the loopback address unless available externally; a failed bind goes to cannotBind.
package org.jetbrains.io;

import org.jetbrains.ide.CustomPortServerManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public abstract class CustomPortServerManagerBase extends CustomPortServerManager {
  private ServerSocket socket;

  public synchronized boolean isBound() {
    return socket != null && socket.isBound() && !socket.isClosed();
  }

  public synchronized void portChanged() {
    stop();
    int port = getPort();
    try {
      ServerSocket newSocket = new ServerSocket();
      try {
        newSocket.bind(new InetSocketAddress(isAvailableExternally() ? null : InetAddress.getLoopbackAddress(), port));
      }
      catch (IOException e) {
        newSocket.close();
        throw e;
      }
      socket = newSocket;
    }
    catch (IOException e) {
      cannotBind(e, port);
    }
  }

  public synchronized void stop() {
    if (socket != null) {
      try {
        socket.close();
      }
      catch (IOException ignored) {
      }
      socket = null;
    }
  }
}
