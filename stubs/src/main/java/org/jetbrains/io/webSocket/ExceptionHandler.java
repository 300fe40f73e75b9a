// Stand-in for the IDE platform's web socket ExceptionHandler.
package org.jetbrains.io.webSocket;

public interface ExceptionHandler {
  void exceptionCaught(Throwable e);
}
